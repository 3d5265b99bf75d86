// Stand-in for the editor core's GlRawTextureData: RGBA pixels read back from a texture.
package ly.img.android.opengl

import android.graphics.Bitmap
import java.nio.ByteBuffer

class GlRawTextureData(val width: Int, val height: Int) {
    val buffer: ByteBuffer = ByteBuffer.allocateDirect(width * height * 4)

    /** The pixels as an ARGB_8888 bitmap, in [reuse] when that has the same size. */
    fun loadIntoBitmap(reuse: Bitmap?): Bitmap {
        val bitmap = reuse?.takeIf { it.width == width && it.height == height }
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(buffer.rewind())
        return bitmap
    }
}
