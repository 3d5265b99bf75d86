// Stand-in for the editor core's TransformSettings: the crop of the loaded image.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class TransformSettings : ImglyState() {
    /** The crop rect, here always the whole loaded image. */
    fun obtainCropRect(): MultiRect {
        val size = stateHandler!!.getStateModel(LoadState::class.java).imageSource!!.size
        return MultiRect.obtain(0, 0, size.width, size.height)
    }

    companion object {
        const val CROP_RECT = "TransformSettings.CROP_RECT"
    }
}
