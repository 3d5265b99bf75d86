/*
 * Tests SegmentationHelper on its own. The masks are ALPHA_8 at the input's size and count as
 * useful only with a large opaque area, unless usefulness detection is off. Single-image mode
 * treats each frame independently, while stream mode blends it with earlier frames. Asynchronous
 * runs report on the main looper and turn away new input while busy. A failure goes to the error
 * callback without blocking later runs, and release stops further segmentation.
 */
package ly.img.android.pesdk.backend

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.google.mlkit.vision.common.InputImage
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.ai.SegmentationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SegmentationHelperTest {

    @Before
    fun setUp() = startMlKit()

    /** Segments [image] synchronously, as the renderer does; the mask and whether it is useful. */
    private fun segment(helper: SegmentationHelper, image: Bitmap): Pair<Bitmap, Boolean> {
        var result: Pair<Bitmap, Boolean>? = null
        helper.onSegmentationDone = { mask, isUseful -> result = mask to isUseful }
        assertTrue(onWorker { helper.lazyProcessFromBitmap(false) { image } })
        return result!!
    }

    /**
     * Reads the top-left corner, which stays black unless the disc covers it; a radius of 400
     * does, since the corner is only about 181 pixels from the centre.
     */
    private fun alpha(mask: Bitmap) = Color.alpha(mask.getPixel(0, 0))

    @Test
    fun aMaskIsUsefulWithALargeOpaqueArea() {
        val (mask, isUseful) = segment(SegmentationHelper(), figure(80f))
        assertEquals(256, mask.width)
        assertEquals(Bitmap.Config.ALPHA_8, mask.config)
        assertTrue(isUseful)

        // A 4x4 white square at 10,10 is 16 of 65536 pixels, too small to count as useful.
        val square = figure(0f).apply { setPixels(IntArray(16) { Color.WHITE }, 0, 4, 10, 10, 4, 4) }
        assertFalse(segment(SegmentationHelper(), square).second)
        // With detection off, the same tiny square is reported as useful.
        assertTrue(segment(SegmentationHelper(detectUsefulness = false), square).second)
    }

    @Test
    fun singleImageModeTakesEachImageAloneWhileStreamModeBlends() {
        val single = SegmentationHelper()
        val stream = SegmentationHelper(mode = SegmentationHelper.Mode.STREAM)
        assertEquals(255, alpha(segment(single, figure(400f)).first))
        // Stream mode is fed a fully white frame first, so the black frame that follows is blended
        // with it.
        segment(stream, figure(400f))

        assertEquals(0, alpha(segment(single, figure(0f)).first))
        // Single mode gives 0 for the black frame, but stream mode gives 128, halfway to the
        // earlier white frame.
        assertEquals(128, alpha(segment(stream, figure(0f)).first))
    }

    @Test
    fun asyncResultComesOnTheMainLooperAndRequestsWaitForIt() {
        val helper = SegmentationHelper()
        var isUseful: Boolean? = null
        helper.onSegmentationDone = { _, useful -> isUseful = useful }

        // With true the run is asynchronous: the call returns true at once and the result arrives
        // later.
        assertTrue(helper.lazyProcessFromBitmap(true) { figure(80f) })
        // While busy, the call returns false without invoking the lambda, so fail never runs.
        assertFalse(helper.lazyProcessFromBitmap(true) { fail("input taken while busy"); figure(0f) })
        while (isUseful == null) shadowOf(Looper.getMainLooper()).idle()

        assertTrue(isUseful!!)
        // Once the result has been delivered, new input is accepted again.
        assertTrue(helper.lazyProcessFromBitmap(true) { figure(0f) })
    }

    @Test
    fun aFailedRunReachesTheErrorCallbackAndClearsTheGuard() {
        val helper = SegmentationHelper()
        var error: Throwable? = null
        helper.onSegmentationError = { error = it }
        val image = figure(80f)

        // Recycling the bitmap after wrapping it makes processing fail; the test still completes,
        // which shows the error went to the callback and was not thrown from onWorker.
        onWorker { helper.lazyProcessFromInputImage(false) { InputImage.fromBitmap(image, 0).also { image.recycle() } } }

        assertNotNull(error)
        // A successful run afterwards shows the failure cleared the busy guard.
        assertTrue(segment(helper, figure(80f)).second)
    }

    @Test
    fun textureAndInputImageAreSegmentedUntilRelease() {
        val helper = SegmentationHelper()
        var isUseful = false
        var error: Throwable? = null
        helper.onSegmentationDone = { _, useful -> isUseful = useful }
        helper.onSegmentationError = { error = it }
        val texture = GlFrameBufferTexture().apply { bitmap = figure(80f) }

        // The && also requires the done callback to have reported a useful mask before the call
        // returned.
        assertTrue(onWorker { helper.lazyProcessFromTexture(false) { texture } } && isUseful)
        isUseful = false
        assertTrue(onWorker { helper.lazyProcessFromInputImage(false) { InputImage.fromBitmap(figure(80f), 0) } } && isUseful)
        helper.release()
        // After release, segmenting the same texture reports an error through the callback.
        onWorker { helper.lazyProcessFromTexture(false) { texture } }
        assertNotNull(error)
    }
}
