// Full-screen quad: position and texture coordinate per corner.
uniform mat4 u_MVPMatrix;
attribute vec4 a_Position;
attribute vec2 a_TexCoor;
varying vec2 v_TexCoor;

void main() {
    v_TexCoor = a_TexCoor;
    gl_Position = u_MVPMatrix * a_Position;
}
