// Sun rays: a ribbon of quads per particle that rises, its width fading along the ribbon.
uniform mat4 u_MVPMatrix;
uniform float u_Time;
uniform float u_DieTime;
attribute vec2 a_Vertex;
attribute vec2 a_TexCoordinate;
attribute float a_WaitTime;
attribute float a_LifeTime;
attribute vec2 a_Position;
attribute vec2 a_Shade;
attribute float a_Speed;
attribute float a_Width;
varying vec2 v_TexCoordinate;
varying float v_Alpha;

void main() {
    float t = u_Time - a_WaitTime;
    float alive = step(0.0, t) * step(t, a_LifeTime + u_DieTime);
    float life = clamp(t / a_LifeTime, 0.0, 1.0);
    v_Alpha = alive * (a_Shade.x + a_Shade.y) * sin(3.14159 * life) * a_Width;
    v_TexCoordinate = a_TexCoordinate;
    vec2 p = a_Position + vec2(0.0, a_Speed * t) + a_Vertex;
    gl_Position = u_MVPMatrix * vec4(p, 0.0, 1.0);
}
