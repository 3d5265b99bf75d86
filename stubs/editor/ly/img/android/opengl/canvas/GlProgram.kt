// Stand-in for the editor core's GlProgram: a GL program linked from a vertex and a fragment shader.
package ly.img.android.opengl.canvas

import android.opengl.GLES20

abstract class GlProgram(private val vertexShader: GlShader, private val fragmentShader: GlShader) {
    private val program by lazy {
        GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vertexShader.compile())
            GLES20.glAttachShader(it, fragmentShader.compile())
            GLES20.glLinkProgram(it)
        }
    }

    fun use() = GLES20.glUseProgram(program)

    fun getUniform(name: String) = GLES20.glGetUniformLocation(program, name)

    fun getAttribute(name: String) = GLES20.glGetAttribLocation(program, name)
}
