#ifdef GL_ES
precision mediump float;
#endif

// Distance-field style text: a sharp edge around alpha 0.5, softened less as the font scale grows.
varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform float scale;

void main() {
    float smoothing = clamp(0.25 / max(scale, 0.001), 0.02, 0.5);
    float distance = texture2D(u_texture, v_texCoords).a;
    float alpha = smoothstep(0.5 - smoothing, 0.5 + smoothing, distance);
    gl_FragColor = vec4(v_color.rgb, v_color.a * alpha);
}
