#ifdef GL_ES
precision mediump float;
#endif

// A slowly moving checkerboard of v_color and u_color over a quad of u_res world units.
varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform float u_time;
uniform vec2 u_res;
uniform vec4 u_color;

void main() {
    vec2 pos = v_texCoords * u_res + vec2(u_time * 20.0, u_time * 10.0);
    vec2 cell = floor(pos / 80.0);
    float odd = mod(cell.x + cell.y, 2.0);
    gl_FragColor = mix(v_color, u_color, odd) * texture2D(u_texture, v_texCoords);
}
