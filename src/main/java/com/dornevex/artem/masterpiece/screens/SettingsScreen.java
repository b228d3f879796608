/*
 * Shows an animated modal settings panel over the game: a dimmed backdrop, then a rounded box
 * holding a title, toggle buttons for sounds, background and paths, and build, version and
 * attribution text at the bottom. The constructor builds a fixed HUD camera, measures every text
 * block once to get the panel's full height and the three button centres, and detaches the input
 * processor. Each update reads keys and touches, moves currentInterval toward targetInterval and
 * derives the eased scale, margins and bounds. Render reads those values to draw everything
 * growing out of the screen centre. Closing runs the interval back to zero, after which update
 * sets exitScreen and restores the saved processor.
 */
package com.dornevex.artem.masterpiece.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.MyGdxGame;

public class SettingsScreen extends GameScreen {

    /**
     * Side and text margins, scaled by the eased animation value on every update.
     */
    float currentMargin;
    float currentTextMargin;
    /**
     * swingOut overshoots past 1 before settling, so while opening the panel briefly grows larger
     * than its final size.
     */
    Interpolation interpolation = Interpolation.swingOut;
    Color textColor = new Color();
    /**
     * Eased value floored just above zero; used both as font scale and as the lerp factor for
     * button positions.
     */
    float currentScale = 0.00001f;
    float sideMargin = 40f;
    float textMargin = 10f;
    float buttonSize = 80f;

    /**
     * Scratch objects reused for every touch test instead of being allocated per frame.
     */
    Vector3 worldPos = new Vector3();
    Vector2 screenPos = new Vector2();
    Rectangle tempRect = new Rectangle();

    OrthographicCamera hudCamera;

    InputProcessor prevProcessor;
    float centerX;
    float centerY;
    float targetWidth;
    float targetHeight;
    /**
     * Panel rectangle in HUD coordinates, recomputed on every update and always centred on the
     * screen.
     */
    Rectangle bounds;
    /**
     * Final button centres in HUD coordinates, fixed once in the constructor; render interpolates
     * toward them.
     */
    Vector2 soundsPos;
    Vector2 backgroundPos;
    Vector2 pathPos;
    Color blackColor = new Color();
    /**
     * Animation progress from 0 to 1; a targetInterval of 1 means open and 0 means closing.
     */
    float currentInterval = 0f;
    float targetInterval = 1f;

    public SettingsScreen() {

        // The short side of the HUD is fixed at 720 units, e.g. 1920x1080 gives ratio 1.78 and a
        // 1280x720 viewport.
        float ratio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();

        if (ratio < 1) {
            hudCamera = new OrthographicCamera(720f, 720f / ratio);
        } else {
            hudCamera = new OrthographicCamera(720f * ratio, 720f);
        }
        // Moves the camera so (0,0) is the bottom-left corner, matching the coordinates used for
        // drawing and unprojected touches.
        hudCamera.translate(hudCamera.viewportWidth / 2, hudCamera.viewportHeight / 2, 0);
        hudCamera.update();

        // Set fields
        centerX = hudCamera.viewportWidth / 2;
        centerY = hudCamera.viewportHeight / 2;
        targetWidth = hudCamera.viewportWidth * 0.75f;
        // Starts zero-sized at the centre; its x equals centerX here, which the button x
        // calculations below rely on.
        bounds = new Rectangle(centerX, centerY, 0, 0);
        // Height accumulates bottom-up: a margin, then the four text blocks wrapped to the panel
        // width minus both margins, with textMargin gaps between them and sideMargin after the
        // last.
        targetHeight = sideMargin;
        Assets.layout.setText(Assets.font, Assets.strings.get("attribution"), Color.BLACK, targetWidth - (sideMargin * 2), Align.center, true);
        targetHeight += Assets.layout.height + textMargin;
        Assets.layout.setText(Assets.font, Assets.strings.get("musicAttribution"), Color.BLACK, targetWidth - (sideMargin * 2), Align.center, true);
        targetHeight += Assets.layout.height + textMargin;
        Assets.layout.setText(Assets.font, MyGdxGame.resolver.getBuildDate(), Color.BLACK, targetWidth - (sideMargin * 2), Align.center, true);
        targetHeight += Assets.layout.height + textMargin;
        Assets.layout.setText(Assets.font, MyGdxGame.resolver.getVersionString(), Color.BLACK, targetWidth - (sideMargin * 2), Align.center, true);
        targetHeight += Assets.layout.height + sideMargin;
        // x is the left edge of the final panel plus the margin plus half a button; y is still
        // measured from the panel bottom.
        soundsPos = new Vector2(bounds.x - (targetWidth / 2) + sideMargin + (buttonSize / 2), targetHeight + (buttonSize / 2));
        targetHeight += buttonSize + sideMargin;
        backgroundPos = new Vector2(bounds.x - (targetWidth / 2) + sideMargin + (buttonSize / 2), targetHeight + (buttonSize / 2));
        targetHeight += buttonSize + sideMargin;
        pathPos = new Vector2(bounds.x - (targetWidth / 2) + sideMargin + (buttonSize / 2), targetHeight + (buttonSize / 2));
        targetHeight += buttonSize + sideMargin;
        Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("title"), Color.BLACK, targetWidth - (sideMargin * 2), Align.center, true);
        targetHeight += Assets.layout.height + sideMargin;
        // Converts panel-relative y into HUD y, since the panel bottom sits at centerY -
        // targetHeight/2; e.g. a 720 high viewport and 600 high panel adds 60.
        soundsPos.y += centerY - (targetHeight / 2);
        pathPos.y += centerY - (targetHeight / 2);
        backgroundPos.y += centerY - (targetHeight / 2);

        // Swap input processor
        prevProcessor = Gdx.input.getInputProcessor();
        // No processor receives events while this screen is open. Update polls Gdx.input directly
        // (key presses, as libGDX flags just-pressed keys only for a processor), and the previous
        // processor is restored on exit.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void update(float deltaTime, boolean inputEnabled) {

        // Hide self
        if (Gdx.input.isKeyPressed(Input.Keys.ESCAPE) || Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            // A held key just keeps the target at zero, so repeated frames do no harm.
            targetInterval = 0;
        }

        // Touch self
        if (targetInterval == 1f && currentInterval == 1) {
            if (Gdx.input.justTouched()) {
                worldPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                // Unprojection turns window pixels (y down) into HUD units (y up).
                hudCamera.unproject(worldPos);
                screenPos.set(worldPos.x, worldPos.y);
                // A tap inside the panel is tested against each button; a tap outside starts
                // closing.
                if (bounds.contains(screenPos)) {
                    // Each button hit area is a buttonSize square centred on its stored position;
                    // centres are 120 units apart, so one tap toggles at most one option.
                    tempRect.set(soundsPos.x - (buttonSize / 2), soundsPos.y - (buttonSize / 2), buttonSize, buttonSize);
                    if (tempRect.contains(screenPos)) {
                        MyGdxGame.settings.toggleSounds();
                    }
                    tempRect.set(backgroundPos.x - (buttonSize / 2), backgroundPos.y - (buttonSize / 2), buttonSize, buttonSize);
                    if (tempRect.contains(screenPos)) {
                        MyGdxGame.settings.toggleBackground();
                    }
                    tempRect.set(pathPos.x - (buttonSize / 2), pathPos.y - (buttonSize / 2), buttonSize, buttonSize);
                    if (tempRect.contains(screenPos)) {
                        MyGdxGame.settings.togglePaths();
                    }
                } else {
                    targetInterval = 0f;
                }
            }
        }

        // Update interval
        if (currentInterval < targetInterval) {
            // Opening takes half a second (2 per second); closing runs twice as fast (4 per
            // second).
            currentInterval += deltaTime * 2f;
        } else if (currentInterval > targetInterval) {
            currentInterval -= deltaTime * 4f;
        }
        // Clamping snaps any overshoot to exactly 0 or 1 so the exact equality checks for fully
        // open and fully closed can succeed.
        currentInterval = MathUtils.clamp(currentInterval, 0, 1);

        // Use interval to update scale and margin
        float value = interpolation.apply(currentInterval);
        currentMargin = sideMargin * value;
        currentTextMargin = textMargin * value;
        // libGDX BitmapFontData.setScale rejects a zero scale, and the curve returns 0 at the
        // start.
        currentScale = Math.max(value, 0.0001f);

        // Update bounds
        bounds.width = targetWidth * value;
        bounds.height = targetHeight * value;
        // Re-centre the scaled panel on the screen centre.
        bounds.x = centerX - bounds.width / 2;
        bounds.y = centerY - bounds.height / 2;

        // Exit screen
        if (targetInterval == 0f && currentInterval == 0f) {
            // Exit only after the closing animation has fully finished, then hand input back to
            // the processor saved in the constructor.
            exitScreen = true;
            Gdx.input.setInputProcessor(prevProcessor);
        }
    }

    @Override
    public void render(SpriteBatch batch) {
        float renderY;
        float renderX;
        float width;

        // Every alpha follows currentInterval, so the whole panel fades in and out with the
        // animation.
        textColor.set(Config.fontColorLight.r, Config.fontColorLight.g, Config.fontColorLight.b, currentInterval);
        blackColor.set(0, 0, 0, currentInterval);

        // Darken background
        batch.setColor(0, 0, 0, currentInterval * 0.6f);
        // Backdrop dimming reaches at most 60% opacity.
        batch.draw(Assets.pixel, 0, 0, hudCamera.viewportWidth, hudCamera.viewportHeight);

        // Draw background
        batch.setColor(Config.backgroundColorDark.r, Config.backgroundColorDark.g, Config.backgroundColorDark.b, currentInterval);
        Assets.roundBox.draw(batch, bounds.x, bounds.y, bounds.width, bounds.height);

        // Draw header text
        renderX = bounds.x + currentMargin;
        // Text is drawn down from its y position, so the title hangs just below the top margin.
        renderY = bounds.y + bounds.height - currentMargin;
        Assets.largeFont.getData().setScale(currentScale);
        Assets.font.getData().setScale(currentScale);
        Assets.tutorialFont.getData().setScale(currentScale);
        // Each text is laid out and drawn twice: a black copy shifted 2 right and 2 down as a drop
        // shadow, then the coloured copy on top; the layout is rebuilt because setText fixes the
        // colour.
        Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("title"), blackColor, bounds.width - (currentMargin * 2), Align.center, true);
        Assets.tutorialFont.draw(batch, Assets.layout, renderX + 2, renderY - 2);
        Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("title"), textColor, bounds.width - (currentMargin * 2), Align.center, true);
        Assets.tutorialFont.draw(batch, Assets.layout, renderX, renderY);

        // Draw sounds option
        batch.setColor(Config.backgroundColorLight.r, Config.backgroundColorLight.g, Config.backgroundColorLight.b, currentInterval);
        // Current button size; the label area is the panel width minus three margins and one
        // button.
        width = buttonSize * currentScale;
        // Space left for an option label beside its button
        float textWidth = bounds.width - (currentMargin * 3) - width;
        // Buttons are interpolated from the screen centre to their final centre by currentScale,
        // so they fly outward and overshoot while the scale exceeds 1.
        Assets.roundBox.draw(batch,
                lerp(centerX, soundsPos.x, currentScale) - width / 2,
                lerp(centerY, soundsPos.y, currentScale) - width / 2,
                width, width);
        Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("soundsButton"), blackColor, bounds.width - (currentMargin * 2), Align.left, false);
        // Label starts one button width right of the button centre, half a button past its right
        // edge; adding half the text height centres it vertically because text draws downward.
        Assets.tutorialFont.draw(batch, Assets.layout, lerp(centerX, soundsPos.x, currentScale) + width + 2, lerp(centerY, soundsPos.y, currentScale) + Assets.layout.height / 2 - 2);
        Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("soundsButton"), textColor, bounds.width - (currentMargin * 2), Align.left, false);
        Assets.tutorialFont.draw(batch, Assets.layout, lerp(centerX, soundsPos.x, currentScale) + width, lerp(centerY, soundsPos.y, currentScale) + Assets.layout.height / 2);
        drawOptionMark(batch, MyGdxGame.settings.getPlaySounds(), soundsPos, currentInterval);

        //// Draw background option
        batch.setColor(Config.backgroundColorLight.r, Config.backgroundColorLight.g, Config.backgroundColorLight.b, currentInterval);
        Assets.roundBox.draw(batch,
                lerp(centerX, backgroundPos.x, currentScale) - width / 2,
                lerp(centerY, backgroundPos.y, currentScale) - width / 2,
                width, width);
        // This label is measured at full scale and shrunk to fit when wider than textWidth, e.g.
        // textWidth 300 and a 400 wide layout give scale 0.75; without wrapping, the layout width
        // is the full line.
        Assets.tutorialFont.getData().setScale(1f);
        Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("backgroundButton"), textColor, textWidth, Align.left, false);
        if (Assets.layout.width > textWidth) {
            Assets.tutorialFont.getData().setScale(textWidth / Assets.layout.width);
            Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("backgroundButton"), textColor, textWidth, Align.left, false);
        }
        Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("backgroundButton"), blackColor, textWidth, Align.left, false);
        Assets.tutorialFont.draw(batch, Assets.layout, lerp(centerX, backgroundPos.x, currentScale) + width + 2, lerp(centerY, backgroundPos.y, currentScale) + Assets.layout.height / 2 - 2);
        Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("backgroundButton"), textColor, textWidth, Align.left, false);
        Assets.tutorialFont.draw(batch, Assets.layout, lerp(centerX, backgroundPos.x, currentScale) + width, lerp(centerY, backgroundPos.y, currentScale) + Assets.layout.height / 2);
        drawOptionMark(batch, MyGdxGame.settings.getShowBackground(), backgroundPos, currentInterval);

        //// Draw path option
        batch.setColor(Config.backgroundColorLight.r, Config.backgroundColorLight.g, Config.backgroundColorLight.b, currentInterval);
        // Restore the animated scale that the background label replaced.
        Assets.tutorialFont.getData().setScale(currentScale);
        Assets.roundBox.draw(batch,
                lerp(centerX, pathPos.x, currentScale) - width / 2,
                lerp(centerY, pathPos.y, currentScale) - width / 2,
                width, width);
        Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("pathsButton"), blackColor, bounds.width - (currentMargin * 2), Align.left, false);
        Assets.tutorialFont.draw(batch, Assets.layout, lerp(centerX, pathPos.x, currentScale) + width + 2, lerp(centerY, pathPos.y, currentScale) + Assets.layout.height / 2 - 2);
        Assets.layout.setText(Assets.tutorialFont, Assets.strings.get("pathsButton"), textColor, bounds.width - (currentMargin * 2), Align.left, false);
        Assets.tutorialFont.draw(batch, Assets.layout, lerp(centerX, pathPos.x, currentScale) + width, lerp(centerY, pathPos.y, currentScale) + Assets.layout.height / 2);
        drawOptionMark(batch, MyGdxGame.settings.getShowPaths(), pathPos, currentInterval);

        // Draw attribution
        renderX = bounds.x + currentMargin;
        // Bottom texts stack upward from the bottom margin, each drawn at renderY plus its own
        // height because draw y is the top of the text.
        renderY = bounds.y + currentMargin;
        Assets.layout.setText(Assets.font, MyGdxGame.resolver.getBuildDate(), blackColor, bounds.width - (currentMargin * 2), Align.center, true);
        Assets.font.draw(batch, Assets.layout, renderX + 2, renderY + Assets.layout.height - 2);
        Assets.layout.setText(Assets.font, MyGdxGame.resolver.getBuildDate(), textColor, bounds.width - (currentMargin * 2), Align.center, true);
        Assets.font.draw(batch, Assets.layout, renderX, renderY + Assets.layout.height);
        renderY += Assets.layout.height + currentTextMargin;
        Assets.layout.setText(Assets.font, MyGdxGame.resolver.getVersionString(), blackColor, bounds.width - (currentMargin * 2), Align.center, true);
        Assets.font.draw(batch, Assets.layout, renderX + 2, renderY + Assets.layout.height - 2);
        Assets.layout.setText(Assets.font, MyGdxGame.resolver.getVersionString(), textColor, bounds.width - (currentMargin * 2), Align.center, true);
        Assets.font.draw(batch, Assets.layout, renderX, renderY + Assets.layout.height);
        renderY += Assets.layout.height + currentTextMargin;
        Assets.layout.setText(Assets.font, Assets.strings.get("musicAttribution"), blackColor, bounds.width - (currentMargin * 2), Align.center, true);
        Assets.font.draw(batch, Assets.layout, renderX + 2, renderY + Assets.layout.height - 2);
        Assets.layout.setText(Assets.font, Assets.strings.get("musicAttribution"), textColor, bounds.width - (currentMargin * 2), Align.center, true);
        Assets.font.draw(batch, Assets.layout, renderX, renderY + Assets.layout.height);
        renderY += Assets.layout.height + currentTextMargin;
        Assets.layout.setText(Assets.font, Assets.strings.get("attribution"), blackColor, bounds.width - (currentMargin * 2), Align.center, true);
        Assets.font.draw(batch, Assets.layout, renderX + 2, renderY + Assets.layout.height - 2);
        Assets.layout.setText(Assets.font, Assets.strings.get("attribution"), textColor, bounds.width - (currentMargin * 2), Align.center, true);
        Assets.font.draw(batch, Assets.layout, renderX, renderY + Assets.layout.height);

        // Return to normal scale for other screens
        Assets.tutorialFont.getData().setScale(1f);
        Assets.largeFont.getData().setScale(1f);
        Assets.font.getData().setScale(1f);
    }

    /**
     * Draws a checkmark in the affirmative colour when the option is on, otherwise a cross in the
     * negative colour, each with a black drop shadow; size follows currentScale and alpha follows
     * interval.
     */
    private void drawOptionMark(SpriteBatch batch, boolean option, Vector2 pos, float interval) {
        float width = buttonSize * currentScale;
        if (option) {
            batch.setColor(0, 0, 0, interval);
            batch.draw(Assets.checkmark,
                    lerp(centerX, pos.x - (width / 2), currentScale) + 2,
                    lerp(centerY, pos.y - (width / 2), currentScale) - 2,
                    width, width);
            batch.setColor(Config.affirmativeColor.r, Config.affirmativeColor.g, Config.affirmativeColor.b, interval);
            batch.draw(Assets.checkmark,
                    lerp(centerX, pos.x - (width / 2), currentScale),
                    lerp(centerY, pos.y - (width / 2), currentScale),
                    width, width);
        } else {
            batch.setColor(0, 0, 0, interval);
            batch.draw(Assets.cross,
                    lerp(centerX, pos.x - (width / 2), currentScale) + 2,
                    lerp(centerY, pos.y - (width / 2), currentScale) - 2,
                    width, width);
            batch.setColor(Config.negativeColor.r, Config.negativeColor.g, Config.negativeColor.b, interval);
            batch.draw(Assets.cross,
                    lerp(centerX, pos.x - (width / 2), currentScale),
                    lerp(centerY, pos.y - (width / 2), currentScale),
                    width, width);
        }
    }

    /**
     * Linear interpolation: alpha 0 gives from, 1 gives to, and larger values extrapolate past it,
     * e.g. lerp(640, 300, 0.5) = 470.
     */
    private float lerp(float from, float to, float alpha) {
        return from + alpha * (to - from);
    }
}
