package ly.img.android.pesdk.backend

import android.graphics.Bitmap
import android.graphics.Color
import ly.img.android.pesdk.backend.ai.SegmentationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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

    private fun alpha(mask: Bitmap) = Color.alpha(mask.getPixel(0, 0))

    @Test
    fun aMaskIsUsefulWithALargeOpaqueArea() {
        val (mask, isUseful) = segment(SegmentationHelper(), figure(80f))
        assertEquals(256, mask.width)
        assertEquals(Bitmap.Config.ALPHA_8, mask.config)
        assertTrue(isUseful)

        val square = figure(0f).apply { setPixels(IntArray(16) { Color.WHITE }, 0, 4, 10, 10, 4, 4) }
        assertFalse(segment(SegmentationHelper(), square).second)
        assertTrue(segment(SegmentationHelper(detectUsefulness = false), square).second)
    }

    @Test
    fun singleImageModeTakesEachImageAloneWhileStreamModeBlends() {
        val single = SegmentationHelper()
        val stream = SegmentationHelper(mode = SegmentationHelper.Mode.STREAM)
        assertEquals(255, alpha(segment(single, figure(400f)).first))
        segment(stream, figure(400f))

        assertEquals(0, alpha(segment(single, figure(0f)).first))
        assertEquals(128, alpha(segment(stream, figure(0f)).first))
    }
}
