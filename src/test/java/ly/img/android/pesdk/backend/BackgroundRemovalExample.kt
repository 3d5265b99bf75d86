/*
 * Runs background removal once on an image file named by a system property and prints the outcome:
 * the segmentation state, whether the output texture was drawn by GL or still holds the source
 * pixels, and whether the editor shows transparency. It then segments the same bitmap again with a
 * standalone SegmentationHelper and saves that mask as a greyscale PNG. The editor, operation and
 * settings are wired through the same helpers the tests use.
 */
package ly.img.android.pesdk.backend

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.ai.SegmentationHelper
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.operator.rox.models.Request
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: does the editor's part for one image, `mvn -q test -Dtest=BackgroundRemovalExample -Dimage=FILE`.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundRemovalExample {

    @Test
    fun removeBackground() {
        // Without -Dimage the property is null, and checkNotNull stops the run with this usage
        // message.
        val file = checkNotNull(System.getProperty("image")) { "Give the image as -Dimage=FILE" }
        // BitmapFactory.decodeStream returns null for data it cannot decode, so an unreadable file
        // fails here with its name instead of later.
        val image = checkNotNull(File(file).inputStream().use(BitmapFactory::decodeStream)) { "Cannot read $file" }

        val editor = newEditor()
        val operation = editor.addOperation()
        editor.getStateModel(LoadState::class.java).imageSource = LoadState.ImageSource(image)
        editor.getStateModel(BackgroundRemovalSettings::class.java).removeBackground = true
        // The export region covers the whole image in pixels, for example 0,0 to 1024,768 for a
        // 1024x768 file.
        val export = Request.obtain().apply { region = MultiRect.obtain(0, 0, image.width, image.height) }
        // Renders on a separate thread, as the editor's renderer does; onWorker rethrows any
        // exception on the test thread.
        val output = onWorker { operation.doOperation(export) }

        println("state: " + editor.getStateModel(BackgroundRemovalState::class.java).state)
        // The source texture holds the loaded pixels; the masked one was drawn by GL.
        println("output: " + if ((output as GlFrameBufferTexture).bitmap == null) "masked texture" else "source")
        println("transparency: " + editor.getStateModel(EditorShowState::class.java).isTransparent)

        val helper = SegmentationHelper()
        // Each mask pixel's alpha becomes an equal grey, so alpha 255 becomes white and alpha 0
        // becomes black.
        helper.onSegmentationDone = { mask, isUseful ->
            val pixels = IntArray(mask.width * mask.height).also { mask.getPixels(it, 0, mask.width, 0, 0, mask.width, mask.height) }
            val grey = pixels.map { Color.alpha(it) }.map { Color.rgb(it, it, it) }.toIntArray()
            File("target/background-mask.png").outputStream().use {
                // PNG is lossless, so Android ignores the quality value of 100; the path is
                // relative to the working directory.
                Bitmap.createBitmap(grey, mask.width, mask.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("mask: ${mask.width}x${mask.height}, ${pixels.count { Color.alpha(it) == 255 }} opaque pixels, isUseful $isUseful")
        }
        helper.onSegmentationError = { throw it }
        // false requests a synchronous run, so the mask has been handled by the time onWorker
        // returns.
        onWorker { helper.lazyProcessFromBitmap(false) { image } }
        helper.release()
    }
}
