attribute vec4 a_position;
attribute vec2 a_texCoord0;
attribute float a_shade;
uniform mat4 u_projViewTrans;
uniform vec4 u_cameraPosition;
varying vec2 v_texCoord;
varying float v_shade;
varying float v_fog;
void main() {
    v_texCoord = a_texCoord0;
    v_shade = a_shade;
    // u_cameraPosition.w is 1.1881 / far^2: the fog thickens with the squared distance.
    vec3 d = a_position.xyz - u_cameraPosition.xyz;
    v_fog = clamp(dot(d, d) * u_cameraPosition.w, 0.0, 1.0);
    gl_Position = u_projViewTrans * a_position;
}
