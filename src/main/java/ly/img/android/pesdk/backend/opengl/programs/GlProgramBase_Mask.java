/*
 * Runs a GL program built from a layer vertex shader and a mask fragment shader. It binds an image
 * texture to unit 0 and a mask texture to unit 1. Each uniform location is looked up by name on
 * the first bind and then cached until onHandlesInvalid clears it.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.background_removal.R;

/**
 * GLProgramBase for the GlProgramMask
 */
abstract class GlProgramBase_Mask extends GlProgram {


    private int u_image_handle = -1;

    /**
     * Set uniform image
     *
     * @param u_image Holder interface GLSL: {@code uniform sampler2D u_image}
     */
    public void setUniformImage(GlTexture u_image) {
        // A value of -1 means the location is not cached yet, so the name lookup happens only on
        // the first call after creation or reset.
        if (u_image_handle == -1) {
            u_image_handle = getUniform("u_image");
        }
        u_image.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
    }


    private int u_maskTexture_handle = -1;

    /**
     * Set uniform u_maskTexture
     *
     * @param u_maskTexture Holder interface GLSL: {@code uniform sampler2D u_maskTexture}
     */
    public void setUniformMaskTexture(GlTexture u_maskTexture) {
        if (u_maskTexture_handle == -1) {
            u_maskTexture_handle = getUniform("u_maskTexture");
        }
        // Unit 1 keeps the mask from overwriting the image bound to unit 0, because both samplers
        // are used in the same draw.
        u_maskTexture.bindTexture(u_maskTexture_handle, GLES20.GL_TEXTURE1);
    }


    /**
     * Resets both cached locations to -1 so the next setter call queries them again instead of
     * using locations from invalidated handles.
     */
    public void onHandlesInvalid() {
        u_image_handle = -1;
        u_maskTexture_handle = -1;
    }

    public GlProgramBase_Mask() {
        super(
                new GlVertexShader(R.raw.vertex_shader_layer),
                new GlFragmentShader(R.raw.fragment_shader_mask)
        );
    }

}
