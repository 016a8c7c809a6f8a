precision mediump float;
uniform sampler2D u_Texture;
varying vec2 v_TexCoordinate;
varying float v_Alpha;

void main() {
    gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * vec4(1.0, 0.95, 0.8, v_Alpha);
}
