/*
 * A modal dialog that grows from the screen centre, shows wrapped text above a row of buttons, and
 * shrinks away again. update moves currentInterval toward targetInterval, eases it, and sizes the
 * box, margin and button rectangles from the eased value. render draws only from those fields, so
 * it reflects the last update. Touches are polled only while the dialog is fully open. When it has
 * fully closed, it sets exitScreen and restores the input processor saved at construction.
 */
package com.dornevex.artem.masterpiece.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.ui.ModalButton;

public class ModalScreen extends GameScreen {

    BitmapFont font = Assets.font;
    float sideMargin = 20;
    Interpolation interpolation = Interpolation.swingOut;
    Color textColor = new Color();

    String text;
    OrthographicCamera hudCamera;
    Rectangle bounds;
    float targetWidth, targetHeight;
    float currentInterval;
    public float targetInterval;
    float centerX, centerY;
    InputProcessor prevProcessor;
    Array<ModalButton> buttons;
    float currentMargin;

    public ModalScreen(String text, ModalButton... buttons){
        this.text = text;

        // The HUD camera keeps 720 units on the shorter screen side: a 1280x720 screen (ratio
        // 1.78) gives a 1280x720 viewport, and a 720x1280 screen (ratio 0.5625) gives 720x1280.
        float ratio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        if (ratio < 1) {
            hudCamera = new OrthographicCamera(720, 720 / ratio);
        } else {
            hudCamera = new OrthographicCamera(720 * ratio, 720);
        }
        // Translating by half the viewport puts world (0,0) at the bottom-left corner, so HUD
        // coordinates run from 0 to the viewport size.
        hudCamera.translate(hudCamera.viewportWidth / 2, hudCamera.viewportHeight / 2, 0);
        hudCamera.update();
        centerX = hudCamera.viewportWidth / 2;
        centerY = hudCamera.viewportHeight / 2;
        // The box starts with zero size at the centre, and update grows it from there.
        bounds = new Rectangle(centerX, centerY, 0, 0);
        targetWidth = hudCamera.viewportWidth * .7f;

        font.getData().setScale(1f);
        // The text is measured at scale 1 and wrapped to the inner width; the extra 100 in
        // targetHeight is room for the button row.
        Assets.layout.setText(font, text, Color.BLACK, targetWidth - 2 * sideMargin, Align.center, true);
        targetHeight = Assets.layout.height + 3 * sideMargin + 100;

        acceptInput = true;
        currentInterval = 0;
        targetInterval = 1;
        prevProcessor = Gdx.input.getInputProcessor();
        this.buttons = new Array<ModalButton>(buttons);
        // The modal polls touches itself while it is shown
        Gdx.input.setInputProcessor(null);

        currentMargin = 0;
    }

    public void handleInput(){}
    public void update(float dt, boolean inputEnabled){
        // The exact float compare works because the clamp below pins currentInterval to exactly 1.
        // It also means no clicks are taken while the dialog is opening or closing.
        if (targetInterval == currentInterval && currentInterval == 1){
            if (Gdx.input.justTouched()){
                Vector3 position = hudCamera.unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0));
                Vector2 pos2 = new Vector2(position.x, position.y);
                for (ModalButton button : buttons) {
                    if (button.bounds.contains(pos2)) {
                        button.onClick(this);
                    }
                }
            }
        }

        // Opening takes 0.5 s at 2 per second, and closing takes about 0.33 s at 3 per second.
        if (currentInterval < targetInterval){
            currentInterval += 2 * dt;
        } else if (currentInterval > targetInterval){
            currentInterval -= 3 * dt;
        }
        currentInterval = MathUtils.clamp(currentInterval, 0, 1);

        // swingOut overshoots 1 near the end, so the box briefly grows past its target size before
        // settling.
        float i = interpolation.apply(currentInterval);

        currentMargin = sideMargin * i;
        bounds.width = targetWidth * i;
        bounds.height = targetHeight * i;
        bounds.x = centerX - bounds.width / 2;
        bounds.y = centerY - bounds.height / 2;

        // The buttons split the width evenly. For example, fully open with targetWidth 504 (720 *
        // 0.7) and two buttons, each slot is 252 wide: width 252 - 40 = 212, at x offsets 20 and
        // 272 from bounds.x.
        for (int j = 0; j < buttons.size; j++) {
            ModalButton button = buttons.get(j);
            button.bounds.x = bounds.width / buttons.size * j + currentMargin + bounds.x;
            button.bounds.y = bounds.y + currentMargin;
            button.bounds.width = targetWidth / buttons.size * i - 2 * currentMargin;
            button.bounds.height = 100 * i;
        }

        if (targetInterval == 0 && currentInterval == 0) {
            exitScreen = true;
            Gdx.input.setInputProcessor(prevProcessor);
        }
    }

    public void render(SpriteBatch batch){
        // Alpha follows the raw interval, not the eased one, so the fade stays linear while the
        // size swings.
        textColor.set(.2f, .2f, .2f, currentInterval);
        batch.setColor(0, 0, 0, .6f * currentInterval);
        batch.draw(Assets.pixel, 0, 0, hudCamera.viewportWidth, hudCamera.viewportHeight);
        batch.setColor(Config.backgroundColorLight.r, Config.backgroundColorLight.g, Config.backgroundColorLight.b, currentInterval);
        Assets.roundBox.draw(batch, bounds.x, bounds.y, bounds.width, bounds.height);
        // Text is skipped until the box is wider than one margin, which keeps wrap widths from
        // going tiny or negative.
        if (bounds.width > sideMargin){
            GlyphLayout layout = Assets.layout;
            // The text scales with the box and reaches 1 when it is fully open.
            float textScale = (bounds.width - 2 * currentMargin) / (targetWidth - 2 * sideMargin);
            font.getData().setScale(textScale);
            layout.setText(font, text, textColor, bounds.width - 2 * currentMargin, Align.center, true);
            font.draw(batch, layout, bounds.x + currentMargin, bounds.y + bounds.height - currentMargin);
            for (ModalButton button : buttons) {
                batch.setColor(button.color.r, button.color.g, button.color.b, currentInterval);
                Assets.roundBox.draw(batch, button.bounds.x, button.bounds.y, button.bounds.width, button.bounds.height);
                batch.setColor(Color.WHITE);

                layout.setText(font, button.text, textColor, button.bounds.width - 3, Align.center, false);
                // Shrink the label if it does not fit the button
                if (layout.width > button.bounds.width - 10){
                    font.getData().setScale((button.bounds.width - 10) / layout.width);
                    layout.setText(font, button.text, textColor, button.bounds.width - 3, Align.center, false);
                }
                font.draw(batch, layout, button.bounds.x, button.bounds.y + (button.bounds.height + layout.height) / 2);
                // This puts the box-text scale back for the next button's label.
                font.getData().setScale(textScale);
            }
            // The font is shared through Assets, so its scale is reset to 1 for other drawing
            // code.
            font.getData().setScale(1f);
        }
    }

}
