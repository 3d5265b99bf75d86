// Stand-in for the editor core's GL shaders: GLSL source read from a raw resource.
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class GlShader(private val rawId: Int, private val type: Int) {
    /** Compiles the shader and returns its GL handle. */
    fun compile(): Int = GLES20.glCreateShader(type).also {
        val source = StateHandler.appContext.resources.openRawResource(rawId).bufferedReader().use { it.readText() }
        GLES20.glShaderSource(it, source)
        GLES20.glCompileShader(it)
    }
}

class GlVertexShader(rawId: Int) : GlShader(rawId, GLES20.GL_VERTEX_SHADER)

class GlFragmentShader(rawId: Int) : GlShader(rawId, GLES20.GL_FRAGMENT_SHADER)
