// Stand-in for the editor core's GlTexture: a GL texture and its size.
package ly.img.android.opengl.textures

import android.opengl.GLES20

abstract class GlTexture {
    var width = 1
        protected set
    var height = 1
        protected set

    private var textureId = 0
    private var behave = GLES20.GL_LINEAR

    /** Sets the min and mag filter. */
    fun setBehave(filter: Int) {
        behave = filter
    }

    /** Binds the texture to texture [unit] and hands that unit to the sampler [uniform]. */
    fun bindTexture(uniform: Int, unit: Int) {
        if (textureId == 0) textureId = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
        GLES20.glActiveTexture(unit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, behave)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, behave)
        upload()
        GLES20.glUniform1i(uniform, unit - GLES20.GL_TEXTURE0)
    }

    /** Uploads pending pixels to the bound texture. */
    protected open fun upload() {}
}
