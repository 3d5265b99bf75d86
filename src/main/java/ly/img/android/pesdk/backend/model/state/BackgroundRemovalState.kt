package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Tells whether a useful background mask was found for the current source.
 */
open class BackgroundRemovalState : ImglyState() {

    enum class Supported { UNKNOWN, YES, NO }

    /**
     * The result of the last segmentation, UNKNOWN until one is done.
     */
    var state = Supported.UNKNOWN
        set(value) {
            field = value
            dispatchEvent(Event.IS_SUPPORTED)
        }

    @ImglyEvents
    object Event {
        private const val CLASS = "BackgroundRemovalState"

        /**
         * Fired when the state is set.
         */
        const val IS_SUPPORTED = "$CLASS.IS_SUPPORTED"
    }
}
