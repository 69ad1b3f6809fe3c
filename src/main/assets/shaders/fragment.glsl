#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform vec4 u_fogColor;
varying vec2 v_texCoord;
varying float v_shade;
varying float v_fog;
void main() {
    vec4 color = texture2D(u_diffuseTexture, v_texCoord);
    if (color.a < 0.5) discard;
    gl_FragColor = vec4(mix(color.rgb * v_shade, u_fogColor.rgb, v_fog * u_fogColor.a), color.a);
}
