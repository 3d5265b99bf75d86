precision mediump float;
uniform sampler2D u_image;
uniform sampler2D u_maskTexture;
varying vec2 v_texCoord;

void main() {
    gl_FragColor = texture2D(u_image, v_texCoord) * texture2D(u_maskTexture, v_texCoord).a;
}
