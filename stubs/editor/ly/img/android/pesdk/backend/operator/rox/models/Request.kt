// Stand-in for the editor core's Request: a render request handed down the operation chain.
package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect

class Request private constructor() : Requested {
    override var region: MultiRect = MultiRect.obtain()
    override var isPreviewMode = false
        private set

    /** The source is delivered scaled down by this factor. */
    var sourceSample = 1f

    fun setIsPreviewMode(previewMode: Boolean) {
        isPreviewMode = previewMode
    }

    /** Hands the region back to its pool; the request must not be used afterwards. */
    fun recycle() = region.recycle()

    companion object {
        fun obtain() = Request()

        /** A request for the source of [requested]: the same region and mode. */
        fun generateSourceRequest(requested: Requested) = obtain().apply {
            region.set(requested.region)
            isPreviewMode = requested.isPreviewMode
        }
    }
}
