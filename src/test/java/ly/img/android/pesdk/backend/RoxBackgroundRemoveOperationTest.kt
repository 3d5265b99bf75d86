/*
 * Tests RoxBackgroundRemoveOperation inside a StateHandler. Each test loads a 256-pixel figure,
 * switches removal on or off and renders the full region. It then checks three results: whether
 * the output still holds the source bitmap or was drawn by GL, which segmentation state was
 * reached, and whether the editor shows transparency. A white disc of radius 80 gives a useful
 * mask, while the plain black image from figure(0f) does not.
 */
package ly.img.android.pesdk.backend

import android.graphics.Bitmap
import android.os.Looper
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState.Supported
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation
import ly.img.android.pesdk.backend.operator.rox.models.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoxBackgroundRemoveOperationTest {
    private lateinit var editor: StateHandler
    private lateinit var operation: RoxBackgroundRemoveOperation

    /**
     * Every test gets a fresh editor with one registered operation.
     */
    @Before
    fun setUp() {
        editor = newEditor()
        operation = editor.addOperation()
    }

    /**
     * Returns the loaded bitmap so tests can compare the rendered output with it by identity.
     */
    private fun load(image: Bitmap) = image.also { editor.getStateModel(LoadState::class.java).imageSource = LoadState.ImageSource(it) }

    private fun removeBackground(on: Boolean) {
        editor.getStateModel(BackgroundRemovalSettings::class.java).removeBackground = on
    }

    /** The bitmap the rendered texture holds: the source's pixels, or null when drawn by GL. */
    private fun render(preview: Boolean = false) = Request.obtain().let {
        // The region matches figure's default size of 256, so the whole image is rendered.
        it.region = MultiRect.obtain(0, 0, 256, 256)
        it.setIsPreviewMode(preview)
        (operation.doOperation(it) as GlFrameBufferTexture).bitmap
    }

    private val state get() = editor.getStateModel(BackgroundRemovalState::class.java).state
    private val transparent get() = editor.getStateModel(EditorShowState::class.java).isTransparent

    @Test
    fun aUsefulMaskMasksTheSourceWhenRemovalIsOn() {
        val image = load(figure(80f))
        removeBackground(false)
        // With removal off, the output holds the very source bitmap, and no transparency is shown.
        assertSame(image, onWorker { render() })
        assertFalse(transparent)

        removeBackground(true)
        // With removal on and a useful mask, the output was drawn by GL, so its bitmap is null and
        // therefore not the source.
        assertNotSame(image, onWorker { render() })
        assertEquals(Supported.YES, state)
        assertTrue(transparent)
    }

    @Test
    fun withoutAUsefulMaskTheSourcePassesThrough() {
        val image = load(figure(0f))
        removeBackground(true)
        assertSame(image, onWorker { render() })
        assertEquals(Supported.NO, state)
        assertFalse(transparent)
    }

    @Test
    fun withoutAnImageSourceTheSourcePassesThrough() {
        removeBackground(true)
        // With no image loaded, the rendered bitmap is null and no segmentation starts, so the
        // state stays UNKNOWN.
        assertEquals(null, onWorker { render() })
        assertEquals(Supported.UNKNOWN, state)
        assertFalse(transparent)
    }

    @Test
    fun previewSegmentsAsynchronouslyAndFlagsTheOperationWhenDone() {
        val image = load(figure(80f))
        removeBackground(true)
        // In preview, the first render passes the source through at once while segmentation runs
        // in the background.
        assertSame(image, render(preview = true))
        // Cleared here so the assertion below shows that the finished segmentation, not the
        // render, marked the operation dirty.
        operation.isDirty = false
        // The result is delivered through the main looper, so it is pumped until the state
        // changes.
        while (state == Supported.UNKNOWN) shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Supported.YES, state)
        assertTrue(operation.isDirty)
        assertNotSame(image, render(preview = true))
    }

    @Test
    fun anOperationAddedLaterGetsTheEventsAlreadyFired() {
        load(figure(80f))
        removeBackground(true)
        // This operation is added after the load and the removal events have fired; it still
        // starts dirty and can segment.
        val later = editor.addOperation()
        assertTrue(later.isDirty)
        operation = later
        onWorker { render() }
        assertEquals(Supported.YES, state)

        later.isDirty = false
        // Dispatching CROP_RECT marks it dirty again, so it is also registered for crop changes.
        editor.dispatch(TransformSettings.CROP_RECT)
        assertTrue(later.isDirty)
    }
}
