#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform vec4 u_fogColor;
varying vec2 v_texCoord;
varying float v_shade;
void main() {
    vec4 color = texture2D(u_diffuseTexture, v_texCoord);
    if (color.a < 0.5) discard;
    // The building being placed is drawn half transparent over the world.
    gl_FragColor = vec4(color.rgb * v_shade, 0.7);
}
