#ifdef GL_ES
precision mediump float;
#endif

// Diagonal stripes of v_color and u_color fixed in the world, so they move with u_camera;
// the quad covers the view, u_res world units wide and high, centred on the camera.
varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform vec2 u_camera;
uniform vec2 u_res;
uniform vec4 u_color;

void main() {
    vec2 pos = (vec2(v_texCoords.x, 1.0 - v_texCoords.y) - 0.5) * u_res + u_camera;
    float stripe = step(1.0, mod((pos.x + pos.y) / 60.0, 2.0));
    gl_FragColor = mix(v_color, u_color, stripe) * texture2D(u_texture, v_texCoords);
}
