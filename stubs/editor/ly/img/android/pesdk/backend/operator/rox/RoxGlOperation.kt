// Stand-in for the editor core's RoxGlOperation: one GL step of the editor's render chain.
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import kotlin.math.roundToInt
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested

abstract class RoxGlOperation {
    /** Set by the editor when it adds the operation. */
    lateinit var stateHandler: StateHandler

    /** True once the operation must render again. */
    var isDirty = false

    abstract val estimatedMemoryConsumptionFactor: Float

    abstract fun doOperation(requested: Requested): GlTexture

    open fun flagAsDirty() {
        isDirty = true
    }

    /** A GL object made on first use, on the render thread. */
    protected fun <T> SetupInit(create: () -> T) = lazy(create)

    /** The source as the step before hands it on: the loaded image, scaled down by the request's sourceSample. */
    protected fun requestSourceAsTexture(request: Request): GlTexture = GlFrameBufferTexture().apply {
        stateHandler.getStateModel(LoadState::class.java).imageSource?.bitmap?.let {
            val width = (it.width / request.sourceSample).roundToInt()
            val height = (it.height / request.sourceSample).roundToInt()
            bitmap = if (width == it.width && height == it.height) it else Bitmap.createScaledBitmap(it, width, height, true)
        }
    }
}
