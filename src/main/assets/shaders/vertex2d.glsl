attribute vec2 a_position;
attribute vec2 a_texCoord0;
attribute float a_shade;
uniform mat4 u_projViewTrans;
varying vec2 v_texCoord;
varying float v_shade;
void main() {
    v_texCoord = a_texCoord0;
    v_shade = a_shade;
    // 2D chunks lie in the x-z plane, seen from above.
    gl_Position = u_projViewTrans * vec4(a_position.x, 0.0, a_position.y, 1.0);
}
