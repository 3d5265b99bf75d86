package ly.img.android.pesdk.backend.ai

import android.graphics.Bitmap
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.SegmentationMask
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import ly.img.android.opengl.GlRawTextureData
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation
import ly.img.android.pesdk.kotlin_extension.butMax

/**
 * A helper class around the ML Kit Segmentation Interface.
 *
 * Use [onSegmentationDone] in combination with [lazyProcessFromBitmap], [lazyProcessFromTexture]
 * or [lazyProcessFromInputImage] and [release] at the end.
 *
 * @param detectUsefulness - Flag which provides a further detection of our mask usefulness.
 *                           If false it believes that our mask is always "useful".
 */
class SegmentationHelper(
        private val detectUsefulness: Boolean = true,
        mode: Mode = Mode.SINGLE_IMAGE
) {
    enum class Mode(internal val raw: Int) {
        SINGLE_IMAGE(2),
        STREAM(1),
    }

    private val options = SelfieSegmenterOptions.Builder()
            .setDetectorMode(mode.raw)
            .enableRawSizeMask()
            .build()

    private val segmentationClient = Segmentation.getClient(options)

    internal var textureBufferAllocation: GlRawTextureData? = null

    internal var maskBitmapAllocation: Bitmap? = null

    internal var rawMaskAllocation: ByteBuffer? = null

    internal var bitmapAllocation: Bitmap? = null

    private val maskAreaSearch = MaskAreaSearch()
    private val maskIsUpdating = AtomicBoolean(false)

    /**
     * Clears the busy flag before forwarding, so a failed run never blocks later requests.
     */
    private val internalOnSegmentationError: (Throwable) -> Unit = {
        maskIsUpdating.set(false)
        onSegmentationError(it)
    }

    private val internalOnSegmentationDone: (SegmentationMask) -> Unit = {
        processAndSubmitMask(it, detectUsefulness)
    }

    /**
     * A callback Method which is called after Segmentation background process was successfully.
     *
     * @param mask - Mask as [Bitmap] in Alpha8 Format
     *
     * @param isUseful - Flag which provides the detectUsefulness of our [mask].
     *                   If [detectUsefulness] is set to false it believes that our mask is always useful.
     */
    var onSegmentationDone: (mask: Bitmap, isUseful: Boolean) -> Unit = { _, _ -> }

    /**
     * A callback Method which will be called after a Error in the Segmentation Background process raise
     */
    var onSegmentationError: (Throwable) -> Unit = {}

    /**
     * Use this Method to release the allocated input bitmap and the segmentation client
     */
    fun release() {
        // The input bitmap is recycled and the client closed; the texture data, raw mask buffer and
        // mask bitmap stay allocated.
        bitmapAllocation?.recycle()
        bitmapAllocation = null
        segmentationClient.close()
    }

    /**
     * Use this Method to start the Segmentation Process with a [GlFrameBufferTexture]
     * The result will be called after running Segmentation
     * with the [onSegmentationDone] and [onSegmentationError] method.
     *
     * @param asynchronous Flag which indicates if the Segmentation-Process should run async in a background thread.
     *
     * @param input - Deferred Input-source of the texture. This Expression will be only called if the
     *  Segmentation is ready for the next iteration with a new Input
     *
     * @return Returns false, if the Segmentation is not ready for the next iteration
     */
    fun lazyProcessFromTexture(asynchronous: Boolean, input: () -> GlFrameBufferTexture): Boolean =
            if (maskIsUpdating.compareAndSet(false, true)) {
                // Copy GL-Texture to bitmap
                val bitmap = input().copyToRawTextureData(textureBufferAllocation)
                        .also { textureBufferAllocation = it }
                        .loadIntoBitmap(bitmapAllocation)
                        .also { bitmapAllocation = it }


                processMask(bitmap, asynchronous)
                true
            } else {
                false
            }

    /**
     * Use this Method to start the Segmentation Process with a [Bitmap]
     * The result will be called after running Segmentation
     * with the [onSegmentationDone] and [onSegmentationError] method.
     *
     * @param asynchronous Flag which indicates if the Segmentation-Process should run async in a background thread.
     *
     * @param input - Deferred Input-source of the Bitmap. This Expression will be only called if the
     *  Segmentation is ready for the next iteration with a new Input
     *
     * @return Returns false, if the Segmentation is not ready for the next iteration
     */
    fun lazyProcessFromBitmap(asynchronous: Boolean, input: () -> Bitmap): Boolean =
            if (maskIsUpdating.compareAndSet(false, true)) {
                processMask(input(), asynchronous)
                true
            } else {
                false
            }

    /**
     * Use this Method to start the Segmentation Process with a [InputImage].
     * The result will be called after running Segmentation
     * with the [onSegmentationDone] and [onSegmentationError] method.
     *
     * @param asynchronous Flag which indicates if the Segmentation-Process should run async in a background thread.
     *
     * @param input - Deferred Input-source of the [InputImage].
     * This Expression will be only called if the Segmentation is ready for the next iteration with a new Input
     *
     * @return Returns false, if the Segmentation is not ready for the next iteration
     */
    fun lazyProcessFromInputImage(asynchronous: Boolean, input: () -> InputImage): Boolean =
            if (maskIsUpdating.compareAndSet(false, true)) {
                processMask(input(), asynchronous)
                true
            } else {
                false
            }


    private fun processMask(input: Bitmap, asynchronous: Boolean) {
        val image = InputImage.fromBitmap(input, 0)
        processMask(image, asynchronous)
    }

    private fun processMask(input: InputImage, asynchronous: Boolean) {
        val result = segmentationClient.process(input)
        when (asynchronous) {
            true -> result
                    .addOnSuccessListener(internalOnSegmentationDone)
                    .addOnFailureListener(internalOnSegmentationError)
            else -> try {
                // Tasks.await blocks the calling thread and throws on the main thread; any failure
                // goes to the error path, which clears the busy flag.
                internalOnSegmentationDone(Tasks.await(result))
            } catch (error: Exception) {
                internalOnSegmentationError(error)
            }
        }
    }

    /**
     * Converts the [mask][SegmentationMask.getBuffer] of the [results] into a bitmap of the ALPHA_8 format.
     * If [detectUsefulness] is true, it checks whether the largest opaque area reaches a minimum size.
     * The mask is then passed to [onSegmentationDone].
     *
     * @param results the segmentations result
     * @param detectUsefulness flag which indicates if the usefulness of the segmentation mask should be checked
     */
    private fun processAndSubmitMask(results: SegmentationMask, detectUsefulness: Boolean) {
        // Reused only while the capacity equals width * height exactly, one byte per mask pixel.
        val maskData = rawMaskAllocation?.takeIf {
            it.capacity() == results.width * results.height
        }
                ?: ByteBuffer.allocate(results.width * results.height)
                        .also { rawMaskAllocation = it }

        var largestOpaqueAreaFound = false
        // Square of the diameter times the 256x256 search grid; a diameter of 0.1 would give 0.01
        // * 65536 = 655.36, so 655 pixels.
        val minimumOpaqueRequired = (RoxBackgroundRemoveOperation.minOpaqueDiameter
                * RoxBackgroundRemoveOperation.minOpaqueDiameter
                * 256
                * 256).roundToInt()

        val buffer = results.buffer
        // The float buffer is read from its current position, so it is rewound before converting
        // every confidence.
        buffer.position(0)

        maskData.position(0)
        while (buffer.hasRemaining()) {
            val confidence = buffer.float
            // Rounding maps confidence 1.0 to 255 and 0.5 to 128; only confidences of about 0.998
            // or more reach 255, the one value isOpaque accepts. butMax keeps the value at or
            // below 255 so toByte stores it as an unsigned byte.
            maskData.put((confidence * 255f).roundToInt().butMax(255).toByte())
        }

        if (detectUsefulness) {
            // array() needs a heap buffer; ByteBuffer.allocate provides one.
            largestOpaqueAreaFound = maskAreaSearch.hasOpaqueAreas(results.width, results.height, maskData.array(), minimumOpaqueRequired)
        } else {
            largestOpaqueAreaFound = true
        }

        val maskBitmap = maskBitmapAllocation?.takeIf {
            it.width == results.width && it.height == results.height
        }
                ?: Bitmap.createBitmap(results.width, results.height, Bitmap.Config.ALPHA_8)
                        .also { maskBitmapAllocation = it }

        // put advanced the position to the end; it is rewound so copyPixelsFromBuffer reads from
        // the first byte.
        maskBitmap.copyPixelsFromBuffer(maskData.position(0))
        // The same mask bitmap is reused while the size stays the same, so a receiver that keeps
        // it must copy it before the next result arrives.
        onSegmentationDone(maskBitmap, largestOpaqueAreaFound)

        // Cleared only after onSegmentationDone returns, so requests made from inside the callback
        // return false and never call their input.
        maskIsUpdating.set(false)
    }

    /**
     * Counts the connected fully opaque pixels of a mask of up to 256x256 pixels
     * and finds the largest of these areas.
     */
    private class MaskAreaSearch {
        private var width: Int = 0
        private var height: Int = 0
        private lateinit var byteArray: ByteArray

        inner class Connector(val x: Int, val y: Int) {
            var processed = false
            var connections = 0

            fun reset() {
                processed = false
                connections = 0
            }

            fun process(): Int {
                if (!processed) {
                    // Marked before recursing so each pixel is counted at most once per search.
                    processed = true

                    if (isOpaque(x, y)) {
                        // Counts this pixel plus whatever its right and lower neighbours reach.
                        connections = 1
                        connections += getConnector(x + 1, y)?.process() ?: 0
                        connections += getConnector(x, y + 1)?.process() ?: 0
                    } else {
                        connections = 0
                    }
                    return connections
                }
                // A pixel already reached adds nothing.
                return 0
            }
        }

        private fun isOpaque(x: Int, y: Int) =
                byteArray[x + y * width].toUByte() == UByte.MAX_VALUE

        private fun getConnector(x: Int, y: Int) =
                if (x < width && y < height) {
                    // The cache is laid out with a fixed row stride of 256, independent of the
                    // mask width.
                    maskAreaCache[x + y * 256]
                } else {
                    null
                }

        private val maskAreaCache = Array(256 * 256) { index ->
            Connector(index % 256, index / 256)
        }

        fun hasOpaqueAreas(width: Int, height: Int, byteArray: ByteArray, neededPixelCount: Int): Boolean {
            this.width = width
            this.height = height
            this.byteArray = byteArray
            // The cache persists between calls, so processed flags and counts from the previous
            // mask are cleared first.
            maskAreaCache.forEach { it.reset() }
            maskAreaCache.forEach { it.process() }

            // The largest count over all cells is the size of the biggest opaque area found.
            val biggestConnectionCount = maskAreaCache.maxOf { it.connections }
            return neededPixelCount <= biggestConnectionCount
        }
    }
}
