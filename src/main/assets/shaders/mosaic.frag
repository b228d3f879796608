#ifdef GL_ES
precision mediump float;
#endif

// The loading picture in square blocks: u_time is the block width in texture space
// (0.101 at 0% down to 0.001 at 100%), u_aspect (screen width / height) keeps blocks square.
varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform float u_time;
uniform float u_aspect;

void main() {
    vec2 block = vec2(u_time, u_time * u_aspect);
    vec2 uv = (floor(v_texCoords / block) + 0.5) * block;
    gl_FragColor = v_color * texture2D(u_texture, clamp(uv, 0.0, 1.0));
}
