// Stand-in for the editor core's GlFrameBufferTexture: a texture drawn into through a frame buffer.
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import ly.img.android.opengl.GlRawTextureData

class GlFrameBufferTexture : GlTexture() {
    /** The pixels it was filled with; no GPU keeps them here. Null once drawn into by GL. */
    var bitmap: Bitmap? = null
        set(value) {
            field = value
            value?.let { width = it.width; height = it.height }
        }

    private var frameBuffer = 0

    fun changeSize(texture: GlTexture) {
        width = texture.width
        height = texture.height
    }

    /** Draws go into this texture until [stopRecord]. */
    fun startRecord(clear: Boolean, color: Int) {
        if (frameBuffer == 0) frameBuffer = IntArray(1).also { GLES20.glGenFramebuffers(1, it, 0) }[0]
        bitmap = null
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer)
        GLES20.glViewport(0, 0, width, height)
        if (clear) {
            GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    fun stopRecord() = GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

    /** Its RGBA pixels, in [reuse] when that has the same size. */
    fun copyToRawTextureData(reuse: GlRawTextureData?): GlRawTextureData {
        val pixels = checkNotNull(bitmap) { "No pixels to read back" }
        val data = reuse?.takeIf { it.width == width && it.height == height } ?: GlRawTextureData(width, height)
        pixels.copyPixelsToBuffer(data.buffer.rewind())
        return data
    }
}
