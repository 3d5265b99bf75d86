// Stand-in for the editor core's EditorShowState: what the editor shows.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class EditorShowState : ImglyState() {
    /** Whether the last rendered image has transparent parts. */
    var isTransparent = false
        private set

    fun transparencyChanged(transparent: Boolean) {
        isTransparent = transparent
    }
}
