/*
 * Builds the main menu: a title image and title text at the top, category buttons below, and a
 * settings gear. All of it is laid out once in the constructor on a HUD camera 720 units wide.
 * Each update polls for a new touch: a hit on a category opens a LevelSelectScreen for it, and a
 * hit on the gear stacks a SettingsScreen. render draws an animated checkerboard background
 * through a shader, then the title with a distance-field font shader, then the buttons and gear.
 */
package com.dornevex.artem.masterpiece.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.AudioManager;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.MyGdxGame;
import com.dornevex.artem.masterpiece.ui.CatButton;

/**
 * This is the main menu screen
 */
public class MainScreen extends GameScreen {
    Array<CatButton> buttons;
    OrthographicCamera hudCamera;
    Vector3 touchPos;
    Rectangle settingsBounds;
    float accum, aspect, titlePixSize, titleHeight, titleCenter;
    Color background2Color;

    public MainScreen() {
        MyGdxGame.audioManager.playMusic(AudioManager.MusicGroup.Menu);
        buttons = new Array<CatButton>();
        touchPos = new Vector3();
        background2Color = new Color(28 / 255.0f, 65 / 255.0f, 94 / 255.0f, 1);
        IntArray keys = Assets.levelInfos.keys().toArray();

        // Sorting the category keys fixes the button order from top to bottom.
        keys.sort();

        aspect = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();

        // Unlike the level screen, the width is always 720 and only the height follows the aspect
        // ratio.
        hudCamera = new OrthographicCamera(720, 720 / aspect);
        hudCamera.translate(hudCamera.viewportWidth / 2, hudCamera.viewportHeight / 2, 0);
        hudCamera.update();


        // On a 720x1280 view this is min(360, 256) = 256.
        titlePixSize = Math.min(hudCamera.viewportWidth / 2, hudCamera.viewportHeight / 5);
        float titleFontScale = 1f;

        // The title is measured at scale 1 before the scale is worked out.
        Assets.largeFont.getData().setScale(1);
        Assets.layout.setText(Assets.largeFont, Assets.strings.get("title"), Color.BLACK, hudCamera.viewportWidth / 2, Align.center, false);
        if (Assets.layout.height > hudCamera.viewportHeight / 3 - titlePixSize - 40) {
            // The text is shrunk to fit the top third minus the image and a 40-unit gap. On that
            // 720x1280 view the room is 426.7 - 256 - 40 = 130.7, so text 200 high gets scale
            // 0.653.
            titleFontScale = (hudCamera.viewportHeight / 3 - titlePixSize - 40) / Assets.layout.height;
        }
        Assets.largeFont.getData().setScale(titleFontScale);
        Assets.layout.setText(Assets.largeFont, Assets.strings.get("title"), Color.BLACK, hudCamera.viewportWidth / 2, Align.center, false);
        titleHeight = titlePixSize + Assets.layout.height;
        // titleCenter is the top edge of the title image as render draws it. On 720x1280 with the
        // fitted text this is 1066.7 + 386.7 / 2, about 1260.
        titleCenter = hudCamera.viewportHeight * 0.8333333f + titleHeight / 2;

        float buttonRegionSize = hudCamera.viewportHeight * 0.6666667f;
        int cats = keys.size;
        int sep = 20;
        // Buttons fill the lower two-thirds. For 3 categories on 720x1280 the height is min(150,
        // 853.3 / 3 - 60) = 150 and the step is 170.
        float buttonHeight = Math.min(150, buttonRegionSize / cats - cats * sep);
        float staggerY = sep + buttonHeight;
        // Continuing that example, startY = 426.7 + 255 = 681.7, so the buttons sit at y 511.7,
        // 341.7 and 171.7, stacked around the middle of the region.
        float startY = buttonRegionSize / 2 + (cats * staggerY) / 2;


        int y = 0;
        for (int k : keys.items) {
            buttons.add(new CatButton(k, 100, startY - (++y) * staggerY, hudCamera.viewportWidth - 200, buttonHeight));
        }
        settingsBounds = new Rectangle(5, hudCamera.viewportHeight - 95, 80, 80);
    }

    @Override
    public void update(float delta, boolean inputEnabled) {
        accum += delta;
        if (Gdx.input.justTouched() && inputEnabled) {
            touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            hudCamera.unproject(touchPos);
            for (CatButton b : buttons) {
                if (b.isTouched(touchPos.x, touchPos.y)) {
                    exitScreen = true;
                    // Index 0 tells the level screen to open at the first incomplete level.
                    MyGdxGame.manager.addScreen(new LevelSelectScreen(b.cat, 0));
                }
            }
            if (settingsBounds.contains(touchPos.x, touchPos.y)) {
                // Settings is added without setting exitScreen, unlike the category buttons.
                MyGdxGame.manager.addScreen(new SettingsScreen());
            }
        }
    }

    @Override
    public void render(SpriteBatch batch) {
        batch.setProjectionMatrix(hudCamera.combined);

        batch.setShader(Assets.checkerBoardShader);
        batch.setColor(Config.backgroundColorDark);
        // Time drives the checkerboard animation, and u_color gives the shader its second colour
        // beside the batch's dark tint.
        Assets.checkerBoardShader.setUniformf("u_time", accum);
        Assets.checkerBoardShader.setUniformf("u_res", hudCamera.viewportWidth, hudCamera.viewportHeight);
        Assets.checkerBoardShader.setUniformf("u_color", background2Color);
        batch.draw(Assets.whitePixel, 0, 0, hudCamera.viewportWidth, hudCamera.viewportHeight);
        batch.setColor(Color.WHITE);

        batch.setShader(null);

        batch.draw(Assets.title, hudCamera.viewportWidth / 2 - titlePixSize / 2, titleCenter - titlePixSize, titlePixSize, titlePixSize);

        batch.enableBlending();

        Assets.titleFont.getData().setScale(1);
        Assets.layout.setText(Assets.titleFont, Assets.strings.get("title"), Config.fontColorLight, hudCamera.viewportWidth / 2, Align.center, false);
        // Unlike the constructor, this scale is not capped at 1, so the title font always fills
        // the room left above the buttons.
        float titleFontScale = (hudCamera.viewportHeight / 3 - titlePixSize - 40) / Assets.layout.height;


        batch.setShader(Assets.distanceFontShader);
        // The distance-field shader is given the same scale as the font, so glyph edges stay sharp
        // when scaled.
        Assets.distanceFontShader.setUniformf("scale", titleFontScale);
        Assets.titleFont.getData().setScale(titleFontScale);

        Assets.layout.setText(Assets.titleFont, Assets.strings.get("title"), Config.fontColorLight, hudCamera.viewportWidth / 2, Align.center, false);
        // Wrap width is half the view and Align.center centres the text, so starting at a quarter
        // width centres it on screen.
        Assets.titleFont.draw(batch, Assets.layout, hudCamera.viewportWidth / 4, titleCenter - titlePixSize - 40);

        // The scale goes back to 1 so later users of titleFont measure at normal size.
        Assets.titleFont.getData().setScale(1);
        batch.setShader(null);

        for (CatButton b : buttons) {
            b.render(batch);
        }

        batch.setColor(Config.backgroundColorLight);
        Assets.roundBox.draw(batch, settingsBounds.x, settingsBounds.y, settingsBounds.width, settingsBounds.height);
        batch.setColor(Color.BLACK);
        // The black copy shifted 2 right and 2 down acts as a drop shadow behind the light gear.
        batch.draw(Assets.gear, settingsBounds.x + 2, settingsBounds.y - 2, settingsBounds.width, settingsBounds.height);
        batch.setColor(Config.fontColorLight);
        batch.draw(Assets.gear, settingsBounds.x, settingsBounds.y, settingsBounds.width, settingsBounds.height);
    }
}
