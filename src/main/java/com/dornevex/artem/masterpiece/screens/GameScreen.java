/*
 * Base for screens with empty resize, update, render and handleInput hooks; a subclass sets
 * exitScreen to true to finish.
 */
package com.dornevex.artem.masterpiece.screens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class GameScreen {
    public boolean acceptInput = false;
    public boolean exitScreen = false;

    public void resize(int width, int height) {}

    public void update(float delta, boolean activeState) {}

    public void render(SpriteBatch sb) {}

    public void handleInput() {}
}
