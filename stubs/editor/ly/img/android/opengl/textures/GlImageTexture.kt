// Stand-in for the editor core's GlImageTexture: a texture holding a bitmap.
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

class GlImageTexture : GlTexture() {
    private var pending: Bitmap? = null

    /** Keeps a copy of [bitmap] for the next upload on the GL thread. */
    @Synchronized
    fun setBitmapFromWorker(bitmap: Bitmap) {
        pending = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        width = bitmap.width
        height = bitmap.height
    }

    @Synchronized
    override fun upload() {
        pending?.let { GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, it, 0) }
        pending = null
    }

    object Create {
        fun LINEAR() = GlImageTexture().apply { setBehave(GLES20.GL_LINEAR) }
    }
}
