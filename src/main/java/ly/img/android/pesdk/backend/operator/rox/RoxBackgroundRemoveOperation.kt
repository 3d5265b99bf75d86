/*
 * Makes the image background transparent by drawing the source through a segmentation mask, or
 * passes the source through unchanged. doOperation always fetches the source texture first. After
 * sourceUpdated flags a new source, it hands SegmentationHelper a cropped, downscaled copy of the
 * source. The helper's callback stores the mask in maskTexture and sets backgroundRemovalState.
 * Masked output is drawn into a frame buffer only when removal is enabled, the state is YES and a
 * mask is loaded, and every path tells EditorShowState whether the result carries transparency.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread

import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.ai.SegmentationHelper
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramMask
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * An operation that removes the background of an image by applying a segmentation mask.
 */
class RoxBackgroundRemoveOperation : RoxGlOperation() {

  override val estimatedMemoryConsumptionFactor = 1f

  /** The state providing the image source and its size. */
  private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }

  /** The state of the editor. Gets notified about transparency changes. */
  private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

  /** The state containing the crop rect to prepare the source texture to match the size. */
  private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

  /** The state telling whether a useful mask was found for the current source. */
  private val backgroundRemovalState: BackgroundRemovalState by lazy { stateHandler.getStateModel(BackgroundRemovalState::class.java) }

  private val backgroundRemovalSettings: BackgroundRemovalSettings by lazy { stateHandler.getStateModel(BackgroundRemovalSettings::class.java) }

  private val maskProgram: GlProgramMask by SetupInit { GlProgramMask() }

  private val maskTexture by SetupInit { GlImageTexture.Create.LINEAR() }

  private val maskRectangle: GlLayerRect by SetupInit { GlLayerRect() }

  /**
   * Set by sourceUpdated and cleared inside the segmentation lambda; while true, doOperation skips
   * its fast path even when removal is off, so a mask is prepared in advance.
   */
  private var segmentationNeedUpdate = false
  private val segmentationHelper = SegmentationHelper().apply {
    // On success the bitmap goes into maskTexture and the state becomes YES; on failure the state
    // becomes NO, which keeps doOperation returning the unmasked source.
    onSegmentationDone = { mask, success ->
      with(backgroundRemovalState) {
        state = if (success) {
          maskTexture.setBitmapFromWorker(mask)
          BackgroundRemovalState.Supported.YES
        } else {
          BackgroundRemovalState.Supported.NO
        }
      }
    }
  }

  private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
    GlFrameBufferTexture().apply {
      setBehave(GLES20.GL_LINEAR)
    }
  }

  override fun doOperation(requested: Requested): GlTexture {
    // Fast path: removal is off and no segmentation is pending, so the view is told the result is
    // opaque.
    if (!backgroundRemovalSettings.removeBackground && !segmentationNeedUpdate) {
      showState.transparencyChanged(false)
      val textureRequest = Request.generateSourceRequest(requested)
      val glSourceTexture = requestSourceAsTexture(textureRequest)
      textureRequest.recycle()
      return glSourceTexture
    }

    val textureRequest = Request.generateSourceRequest(requested)
    val glSourceTexture = requestSourceAsTexture(textureRequest)
    textureRequest.recycle()

    // Without a known source size no mask rectangle can be built, so the source is returned
    // unmasked.
    val size = loadState.imageSource?.size ?: return glSourceTexture

    val recycle = RecyclerMark.obtain()
    // Spans the whole source image in pixels and serves as the shape and the mask coordinates for
    // drawing.
    val maskRect = MultiRect.obtain(0, 0, size.width, size.height)

    if (segmentationNeedUpdate) {
      // The lambda supplies the texture to segment; the pending flag is cleared only when the
      // helper actually invokes it.
      segmentationHelper.lazyProcessFromTexture(requested.isPreviewMode) {
        segmentationNeedUpdate = false
        val request = Request.obtain()
        request.region = transformSettings.obtainCropRect()

        // For a 1024x768 image the ratio exceeds 1, so the shorter height gives 768 / 256 = 3.
        val sampleSize = calculateSampleSize(maskRect.width, maskRect.height)
        request.sourceSample = sampleSize
        request.setIsPreviewMode(requested.isPreviewMode)

        requestSourceAsTexture(request) as GlFrameBufferTexture
      }
    }

    // The mask must be wider than one pixel in addition to the YES state before it is applied.
    val result = if (backgroundRemovalSettings.removeBackground
        && backgroundRemovalState.state == BackgroundRemovalState.Supported.YES
        && maskTexture.width > 1) {
      val shapeResult = MultiRect.obtainIn(recycle, requested.region)
      shapeResult.flipVertical()

      val output = frameBufferTexture

      // The frame buffer is sized to match the source texture before recording starts.
      output.changeSize(glSourceTexture)
      try {
        output.startRecord(true, 0)
        maskRectangle.setShape(maskRect, region = shapeResult)
        maskRectangle.setBackgroundTexture(maskRect, region = shapeResult)

        maskRectangle.enable(maskProgram)
        maskProgram.setUniformMaskTexture(maskTexture)
        maskProgram.setUniformImage(glSourceTexture)

        maskRectangle.draw()
        maskRectangle.disable()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        // Recording is stopped even when drawing throws; the exception is only printed and the
        // frame buffer is still returned as output.
        output.stopRecord()
      }

      showState.transparencyChanged(true)

      output
    } else {
      showState.transparencyChanged(false)
      glSourceTexture
    }
    // Releases shapeResult, which was obtained into this mark.
    recycle.recycle()
    return result
  }


  @WorkerThread
  private fun calculateSampleSize(inputWidth: Float, inputHeight: Float): Float {
    val textureRatio = inputWidth / inputHeight
    return if (textureRatio < 1) {
      inputWidth / MASK_SIZE_IN_PIXEL
    } else {
      inputHeight / MASK_SIZE_IN_PIXEL
    }.butMin(1f)
  }

  @AnyThread
  override fun flagAsDirty() {
    super.flagAsDirty()
  }

  /**
   * Resetting the state to UNKNOWN disables masking until the segmentation for the new source
   * reports its result.
   */
  fun sourceUpdated() {
    segmentationNeedUpdate = true
    backgroundRemovalState.state = BackgroundRemovalState.Supported.UNKNOWN
  }

  companion object {
    const val OPAQUE_BYTE: Byte = -1

    /** Target length of the shorter image side used for the segmentation. */
    const val MASK_SIZE_IN_PIXEL = 256

    var minOpaqueDiameter = 0.02f
  }
}
