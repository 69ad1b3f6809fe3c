#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform vec4 u_fogColor;
varying vec2 v_texCoord;
varying float v_shade;
varying float v_height;
void main() {
    vec4 color = texture2D(u_diffuseTexture, v_texCoord);
    if (color.a < 0.5) discard;
    // Alternate levels are drawn slightly darker so heights can be told apart when picking points.
    float band = mod(floor(v_height), 2.0) * 0.15;
    gl_FragColor = vec4(color.rgb * v_shade * (1.0 - band), color.a);
}
