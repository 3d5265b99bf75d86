// Stand-in for the editor core's GlLayerRect: draws a rectangle of a texture.
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import ly.img.android.pesdk.backend.model.chunk.MultiRect

class GlLayerRect {
    private val positions = floatBuffer()
    private val textureCoordinates = floatBuffer()
    private var handles = IntArray(0)

    /** Places [rect] in GL's -1..1 space, in which [region] fills the target. */
    fun setShape(rect: MultiRect, region: MultiRect) = fill(positions, rect, region, -1f, 2f)

    /** Samples the texture, which covers [region], at [rect]. */
    fun setBackgroundTexture(rect: MultiRect, region: MultiRect) = fill(textureCoordinates, rect, region, 0f, 1f)

    private fun fill(target: FloatBuffer, rect: MultiRect, region: MultiRect, offset: Float, scale: Float) {
        val corners = floatArrayOf(rect.left, rect.top, rect.left, rect.bottom, rect.right, rect.top, rect.right, rect.bottom)
        corners.forEachIndexed { i, value ->
            val relative = if (i % 2 == 0) (value - region.left) / region.width else (value - region.top) / region.height
            target.put(i, offset + scale * relative)
        }
    }

    fun enable(program: GlProgram) {
        program.use()
        handles = intArrayOf(program.getAttribute("a_position"), program.getAttribute("a_texCoord"))
        listOf(positions, textureCoordinates).forEachIndexed { i, buffer ->
            GLES20.glEnableVertexAttribArray(handles[i])
            GLES20.glVertexAttribPointer(handles[i], 2, GLES20.GL_FLOAT, false, 0, buffer)
        }
    }

    fun draw() = GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

    fun disable() = handles.forEach(GLES20::glDisableVertexAttribArray)

    private fun floatBuffer() = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
}
