// Stand-in for the editor core's LoadState: the loaded image.
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.util.Size
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class LoadState : ImglyState() {
    /** The loaded image; setting it fires [SOURCE_PRELOADED]. */
    var imageSource: ImageSource? = null
        set(value) {
            field = value
            dispatchEvent(SOURCE_PRELOADED)
        }

    class ImageSource(val bitmap: Bitmap) {
        val size get() = Size(bitmap.width, bitmap.height)
    }

    companion object {
        const val SOURCE_PRELOADED = "LoadState.SOURCE_PRELOADED"
    }
}
