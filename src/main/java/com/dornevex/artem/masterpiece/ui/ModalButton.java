/*
 * A tinted rounded box with an optional icon and a label, drawn as a button. Callers set bounds,
 * text, color, texture and active directly, and the owner does the hit-testing against bounds.
 */
package com.dornevex.artem.masterpiece.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.screens.ModalScreen;

public class ModalButton {
    public Rectangle bounds;
    public String text;
    public boolean active;
    public Color color;
    public TextureRegion texture;

    /**
     * The colour starts as magenta until a caller sets it.
     */
    public ModalButton() {
        color = new Color(Color.MAGENTA);
        bounds = new Rectangle();
    }

    public void render(SpriteBatch batch) {
        batch.setColor(color);
        Assets.roundBox.draw(batch, bounds.x, bounds.y, bounds.width, bounds.height);
        batch.setColor(Color.WHITE);
        // The label leaves 10 units of padding on each side; an icon takes a 40-unit square near
        // the right edge and cuts the label width by 50 more.
        float maxWidth = bounds.width - 20;
        if (texture != null) {
            batch.draw(texture, bounds.x + bounds.width - 50, bounds.y + bounds.height/2f - 20, 40, 40);
            maxWidth -= 50;
        }
        Assets.drawMeasuredString(batch, text, bounds.x + 10, bounds.y + bounds.height/2f, maxWidth, Color.WHITE);
    }

    /**
     * This has an empty body; the class is not final, so a subclass can supply the click
     * behaviour.
     */
    public void onClick(ModalScreen screen) {
    }
}
