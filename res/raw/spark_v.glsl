// Sparks (dust and flowers): a textured quad per particle that drifts from its start point and
// fades in and out over its lifetime.
uniform mat4 u_MVPMatrix;
uniform float u_Time;
uniform float u_DieTime;
attribute vec2 a_Vertex;
attribute vec2 a_TexCoordinate;
attribute float a_WaitTime;
attribute float a_LifeTime;
attribute vec2 a_Position;
attribute vec2 a_Velocity;
attribute float a_Fade;
varying vec2 v_TexCoordinate;
varying float v_Alpha;

void main() {
    float t = u_Time - a_WaitTime;
    float alive = step(0.0, t) * step(t, a_LifeTime + u_DieTime);
    v_Alpha = alive * sin(clamp(t, 0.0, a_LifeTime) * a_Fade);
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * vec4(a_Position + a_Velocity * t + a_Vertex, 0.0, 1.0);
}
