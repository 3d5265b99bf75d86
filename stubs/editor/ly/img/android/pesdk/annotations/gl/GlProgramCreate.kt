// Stand-in for the editor core's annotation from which its build makes a GL program's base class.
package ly.img.android.pesdk.annotations.gl

annotation class GlProgramCreate(val create: String, val vertexShader: String, val fragmentShader: String)
