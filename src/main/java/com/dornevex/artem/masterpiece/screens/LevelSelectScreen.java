/*
 * Shows one category's levels as a horizontal strip of level buttons that the player swipes
 * through, with the category name, a completed count, and back and settings icons on a fixed HUD.
 * The constructor builds the buttons from Assets.levelInfos and picks where the strip starts. The
 * gesture callbacks (touchDown, pan, fling) then change targetX, xVelocity and movingSlider, and
 * update uses these each frame to ease, snap and clamp the scrolling camera. Two cameras share one
 * viewport size: camera scrolls with the strip and hudCamera stays fixed for text and icons. Taps
 * are polled in update, not taken from the gesture listener.
 */
package com.dornevex.artem.masterpiece.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.AudioManager;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.LevelInfo;
import com.dornevex.artem.masterpiece.MyGdxGame;
import com.dornevex.artem.masterpiece.ui.CloseModalButton;
import com.dornevex.artem.masterpiece.ui.LevelButton;
import com.dornevex.artem.masterpiece.ui.nag.DismissNagButton;
import com.dornevex.artem.masterpiece.ui.nag.NagLaterButton;
import com.dornevex.artem.masterpiece.ui.nag.NagRateButton;

public class LevelSelectScreen extends GameScreen implements GestureDetector.GestureListener {
    Array<LevelButton> buttons;
    Color backgroundColor1 = new Color(Color.WHITE), backgroundColor2 = new Color(Color.WHITE);
    String name;
    /**
     * targetX is the world x the camera eases toward, and fling velocity moves it each update.
     * inputDelay counts down from 0.3 s, and taps are ignored until it goes negative. accum is
     * total time, which drives the helper pointer's bob.
     */
    float inputDelay, buttonSpacing, timeSinceLastTouch, accum, aspect, xVelocity, targetX;
    OrthographicCamera camera, hudCamera;
    Rectangle settingsBounds, backBounds, sliderHandle, sliderRect;
    /**
     * Category index: it selects the level data, the background hue, the name string and the
     * completed count.
     */
    int cat;
    /**
     * showHelper holds only in category 0 with nothing completed. movingSlider is set in touchDown
     * when the touch starts on the slider handle, and while it is true pan leaves targetX alone.
     */
    boolean showHelper, movingSlider;
    boolean spawnedWindow = false;
    Vector3 screenPos = new Vector3();
    Vector2 scn2Pos = new Vector2();

    boolean panIssue = true;

    /**
     * indToCam is a 1-based button position to open at, or 0 to open at the first incomplete
     * level.
     */
    public LevelSelectScreen(int cat, int indToCam) {
        this.cat = cat;
        MyGdxGame.audioManager.playMusic(AudioManager.MusicGroup.Menu);
        xVelocity = 0;
        buttons = new Array<LevelButton>();
        IntMap<Array<LevelInfo>> levels = Assets.levelInfos.get(cat);
        // Category 0, 1 and 2 get hues 0, 110 and 220; the second colour is slightly darker and is
        // passed to the gallery shader.
        float hue = cat * 110;
        backgroundColor1.fromHsv(hue, 0.5f, 0.5f);
        backgroundColor2.fromHsv(hue, 0.45f, 0.45f);
        // With Translations
        switch (cat) {
            case 0:
                name = Assets.strings.get("category1");
                break;
            case 1:
                name = Assets.strings.get("category2");
                break;
            case 2:
                name = Assets.strings.get("category3");
                break;
            default:
                name = "Unknown";
                break;
        }


        aspect = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();

        // The short side is always 720 units: a 1080x2160 portrait screen (aspect 0.5) gives
        // 720x1440, and aspect 2 gives 1440x720.
        if (aspect < 1) {
            hudCamera = new OrthographicCamera(720, 720 / aspect);
            camera = new OrthographicCamera(720, 720 / aspect);
        } else {
            hudCamera = new OrthographicCamera(720 * aspect, 720);
            camera = new OrthographicCamera(720 * aspect, 720);
        }
        // Moving each camera by half its view puts world (0,0) at the bottom-left corner, so HUD
        // rectangles can use plain screen-like coordinates.
        hudCamera.translate(hudCamera.viewportWidth / 2, hudCamera.viewportHeight / 2, 0);
        hudCamera.update();

        camera.translate(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        inputDelay = 0.3f;

        float add = camera.viewportWidth / 2;

        // These are static, so the sizes apply to every LevelButton. With a 720-wide view the
        // width is min(400, 475.2) = 400, the height is min(500, 600) = 500 and the spacing is
        // 500.
        LevelButton.TARGETWIDTH = Math.min(400, camera.viewportWidth * 0.66f);
        LevelButton.TARGETHEIGHT = Math.min(500, LevelButton.TARGETWIDTH * 1.5f);

        buttonSpacing = LevelButton.TARGETWIDTH + 100;
        // Find next uncompleted level and set target x here
        int nextInd = Integer.MAX_VALUE;

        int ind = 0;
        // Keys are tried in ascending order, so buttons come out sorted by key and gaps in the
        // numbering are skipped. ind counts only the buttons actually created.
        for (int i = 0; i <= levels.size + 10; i++) {
            if (levels.containsKey(i)) {
                Array<LevelInfo> levelSet = levels.get(i);
                // Button ind sits at spacing * ind + add, so it is centred when camera.position.x
                // equals that value.
                LevelButton b = new LevelButton(levelSet, buttonSpacing * ind + add, camera, hudCamera);
                if (!b.isComplete()) {
                    nextInd = Math.min(nextInd, ind);
                }
                buttons.add(b);
                ind++;
            }
        }
        // Placing the camera on the requested button at once avoids an eased scroll from the first
        // button.
        if (indToCam != 0) {
            camera.position.x = (indToCam - 1) * buttonSpacing + add;
        }
        // With indToCam 0 and the first incomplete button at ind 2, the result is 360 + (3 - 1) *
        // 500 = 1360, centred on that button. If every level is complete, this gives 360 - 500 =
        // -140, which clampCamera pulls back to the first button.
        targetX = add + ((indToCam == 0 && nextInd < Integer.MAX_VALUE ? nextInd + 1 : indToCam) - 1) * buttonSpacing;
        timeSinceLastTouch = 0;

        Gdx.input.setInputProcessor(new GestureDetector(this));
        // The handle starts off-screen until clampCamera first positions it under the scroll
        // position.
        sliderHandle = new Rectangle(-100, -100, 50, 50);
        sliderRect = new Rectangle(75, 50, camera.viewportWidth - 150, 10);
        showHelper = cat == 0 && Assets.completedCounts(cat) == 0;

        settingsBounds = new Rectangle(5, hudCamera.viewportHeight - 95, 80, 80);
        backBounds = new Rectangle(5, 2, 80, 80);
    }

    @Override
    public void update(float delta, boolean inputEnabled) {

        // The early return freezes scrolling, the tap delay and back handling while another screen
        // holds input.
        if (!inputEnabled)            return;

        accum += delta;
        // spawnedWindow ensures the welcome modal is added once, not on every frame.
        if (showHelper && !spawnedWindow) {
            MyGdxGame.manager.addScreen(new ModalScreen(Assets.strings.get("welcome"), new CloseModalButton()));
            spawnedWindow = true;
        }
        if (Assets.shouldShowNagScreen()) {
            MyGdxGame.manager.addScreen(new ModalScreen(Assets.strings.get("nagText"), new NagRateButton(), new NagLaterButton(), new DismissNagButton()));
        }
        // Handle back
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE) || Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            exitScreen = true;
            MyGdxGame.manager.addScreen(new MainScreen());
        }
        timeSinceLastTouch += delta;
        // The velocity loses 90% per second: after 0.5 s a fling of 1000 is about 316.
        targetX += xVelocity * camera.zoom * delta;
        xVelocity *= Math.pow(0.1f, delta);

        float diff = targetX - camera.position.x;
        if (Math.abs(diff) < 5) {
            camera.position.x = targetX;
            xVelocity = 0;
        } else {
            // The camera covers 20% of the gap per update, capped at 80 units, and jumps exactly
            // onto the target once within 5 units.
            camera.position.x += MathUtils.clamp(diff, -400, 400) * 0.2f;
        }

        // Snap to position
        if (Math.abs(xVelocity) < 200 && !Gdx.input.isTouched()) {
            float add = camera.viewportWidth / 2;
            int levelCount = buttons.size;
            int bestInd = (int) (((targetX - add) + (buttonSpacing / 2)) / buttonSpacing);
            targetX = add + (bestInd) *buttonSpacing;
        }
        clampCamera();

        inputDelay -= delta;
        // On input
        for (LevelButton b : buttons) {
            b.update(delta);
        }
        // Level buttons are hit-tested in scrolling-world coordinates first. The HUD icons are
        // then tested in fixed HUD coordinates, so the same touch is unprojected twice.
        if (inputDelay < 0 && Gdx.input.justTouched()) {
            screenPos = camera.unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0));
            scn2Pos.set(screenPos.x, screenPos.y);
            for (LevelButton b : buttons) {
                // Returning here stops the HUD icons from also reacting to the tap that opened a
                // level.
                if (b.handleClick(scn2Pos)) {
                    exitScreen = true;
                    return;
                }
            }
            screenPos = hudCamera.unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0));
            scn2Pos.set(screenPos.x, screenPos.y);
            if (settingsBounds.contains(scn2Pos)) {
                MyGdxGame.manager.addScreen(new SettingsScreen());
            }
            if (backBounds.contains(scn2Pos)) {
                exitScreen = true;
                MyGdxGame.manager.addScreen(new MainScreen());
            }
        }
    }

    @Override
    public void render(SpriteBatch batch) {
        batch.setProjectionMatrix(camera.combined);
        batch.setColor(backgroundColor1);
        // A white pixel stretched over exactly the visible area is the canvas for the shader. It
        // receives the camera position, so the background pattern can follow the scroll.
        batch.setShader(Assets.galleryShader);
        Assets.galleryShader.setUniformf("u_camera", camera.position.x, camera.position.y);
        Assets.galleryShader.setUniformf("u_color", backgroundColor2);
        Assets.galleryShader.setUniformf("u_res", camera.viewportWidth, camera.viewportHeight);
        batch.draw(Assets.whitePixel, camera.position.x - camera.viewportWidth / 2,
                camera.position.y - camera.viewportHeight / 2, camera.viewportWidth, camera.viewportHeight);
        batch.setShader(null);
        batch.setColor(Color.WHITE);

        for (LevelButton b : buttons) {
            b.render(batch);
        }



        LevelButton b = buttons.get(0);
        if (showHelper && b.selectedSection == null) {
            // add swings between 0 and 160, so the pointer slides diagonally toward the first
            // painting's centre and away again.
            float add = MathUtils.sin(accum * 3) * 80 + 80;
            batch.draw(Assets.pointer, b.paintingRect.x + b.paintingRect.width / 2f + add,
                    b.paintingRect.y + b.paintingRect.height / 2 - add - 100, 100, 100);
        }

        batch.setProjectionMatrix(hudCamera.combined);

        // Each label is drawn twice: black, shifted 2 right and 2 down, as a shadow, then the
        // light colour on top.
        Assets.layout.setText(Assets.largeFont, name, Color.BLACK, hudCamera.viewportWidth, Align.center, false);
        Assets.largeFont.draw(batch, Assets.layout, 2, hudCamera.viewportHeight - 32);
        Assets.layout.setText(Assets.largeFont, name, Config.fontColorLight, hudCamera.viewportWidth, Align.center, false);
        Assets.largeFont.draw(batch, Assets.layout, 0, hudCamera.viewportHeight - 30);

        // The title's height is read before the layout is reused, so the count line can sit below
        // the title at any font size.
        float layoutHeight = Assets.layout.height;

        Assets.layout.setText(Assets.font, Assets.strings.format("completedCount", Assets.completedCounts(cat), Assets.totalLevelCount(cat)),
                Color.BLACK, hudCamera.viewportWidth, Align.center, false);
        Assets.font.draw(batch, Assets.layout, 2, hudCamera.viewportHeight - layoutHeight - 52);
        Assets.layout.setText(Assets.font, Assets.strings.format("completedCount", Assets.completedCounts(cat), Assets.totalLevelCount(cat)),
                Config.fontColorLight, hudCamera.viewportWidth, Align.center, false);
        Assets.font.draw(batch, Assets.layout, 0, hudCamera.viewportHeight - layoutHeight - 50);

        batch.setColor(Config.backgroundColorLight);
        Assets.roundBox.draw(batch, backBounds.x, backBounds.y, backBounds.width, backBounds.height);
        batch.setColor(Color.BLACK);
        batch.draw(Assets.back, backBounds.x + 2, backBounds.y - 2, backBounds.width, backBounds.height);
        batch.setColor(Config.fontColorLight);
        batch.draw(Assets.back, backBounds.x, backBounds.y, backBounds.width, backBounds.height);

        batch.setColor(Config.backgroundColorLight);
        Assets.roundBox.draw(batch, settingsBounds.x, settingsBounds.y, settingsBounds.width, settingsBounds.height);
        batch.setColor(Color.BLACK);
        batch.draw(Assets.gear, settingsBounds.x + 2, settingsBounds.y - 2, settingsBounds.width, settingsBounds.height);
        batch.setColor(Config.fontColorLight);
        batch.draw(Assets.gear, settingsBounds.x, settingsBounds.y, settingsBounds.width, settingsBounds.height);
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * The allowed target range runs from the centre of the first button (add) to the centre of the
     * last one (end). Example: 5 buttons, spacing 500 and add 360 give end 2360.
     */
    public void clampCamera() {
        float add = camera.viewportWidth / 2;
        float end = buttonSpacing * (buttons.size - 1) + add;
        targetX = MathUtils.clamp(targetX, add, end);
        // The camera itself is clamped too, which covers positions set directly, such as the
        // constructor's indToCam jump.
        camera.position.set(Math.min(end, Math.max(camera.position.x, add)), camera.position.y, 0);
        camera.update();
        float diff = camera.position.x - add;
        float length = end - add;
        // progress is 0 on the first button and 1 on the last. With the camera at 1360 in the
        // example above, it is 1000 / 2000 = 0.5, so the handle centres halfway along the bar.
        float progress = diff / length;
        sliderHandle.x = sliderRect.x + sliderRect.width * progress;
        sliderHandle.x -= sliderHandle.width / 2;
        sliderHandle.y = sliderRect.y + sliderRect.height / 2 - sliderHandle.height / 2;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        timeSinceLastTouch = 0;
        // The slider lives in HUD space, so the touch is tested there and not in the scrolling
        // world.
        screenPos = hudCamera.unproject(new Vector3(x, y, 0));
        movingSlider = sliderHandle.contains(screenPos.x, screenPos.y);
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        // Negated so that a flick to the left moves the view right through the strip, the same
        // sense as pan.
        xVelocity = -velocityX;
        timeSinceLastTouch = 0;
        return true;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        // The first pan event is ignored
        if(panIssue){
            panIssue = false;
            return true;
        }
        if (movingSlider) {
            return true;
        }
        // Dragging by deltaX screen pixels shifts the target the opposite way, so the strip
        // follows the finger.
        targetX -= deltaX;
        timeSinceLastTouch = 0;
        return true;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }
}
