// Stand-in for the editor core's Requested: what a render asks of an operation.
package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect

interface Requested {
    /** The part of the image to render, in image pixels. */
    val region: MultiRect
    val isPreviewMode: Boolean
}
