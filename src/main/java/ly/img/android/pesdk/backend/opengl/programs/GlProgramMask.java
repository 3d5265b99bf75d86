package ly.img.android.pesdk.backend.opengl.programs;

import androidx.annotation.WorkerThread;

import ly.img.android.pesdk.annotations.gl.GlProgramCreate;

/**
 * Opengl program for mask the pixels of an image in respect of a mask texture.
 */
@WorkerThread
@GlProgramCreate(
    create = "GlProgramBase_Mask",
    vertexShader = "vertex_shader_layer.glsl",
    fragmentShader = "fragment_shader_mask.glsl"
)
public class GlProgramMask extends GlProgramBase_Mask {
}
