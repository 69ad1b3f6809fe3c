attribute vec4 a_position;
attribute vec2 a_texCoord0;
attribute float a_shade;
uniform mat4 u_projViewTrans;
uniform vec4 u_cameraPosition;
varying vec2 v_texCoord;
varying float v_shade;
varying float v_height;
void main() {
    v_texCoord = a_texCoord0;
    v_shade = a_shade;
    // One level is 32 units high; the fragment shader bands the blocks by level.
    v_height = a_position.y / 32.0;
    gl_Position = u_projViewTrans * a_position;
}
