/*
 * Shows loading progress, then fades to black and opens MainScreen. The constructor starts asset
 * loading. update() tracks progress capped by elapsed time and, once assets are ready and
 * LOAD_TIME has passed, initialises them and starts the fade. render() draws a shader backdrop and
 * a percentage label.
 */
package com.dornevex.artem.masterpiece.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.MyGdxGame;

public class GameLoadingScreen extends GameScreen {

    /**
     * Minimum seconds the screen stays up, even if loading ends sooner.
     */
    float LOAD_TIME = 5;

    float currentAlpha = 1;
    float targetAlpha = 1;

    float loadingTimer = 0;
    float loadingPercentage = 0;

    float aspect;
    public OrthographicCamera hudCamera;

    public GameLoadingScreen() {
        super();
        aspect = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        // The HUD is 720 units wide, with its height taken from the screen ratio: a 1280x720
        // screen gives 720 by 405.
        hudCamera = new OrthographicCamera(720f, 720f/aspect);

        hudCamera.translate(hudCamera.viewportWidth/2, hudCamera.viewportHeight/2,0);
        hudCamera.update();
        Assets.startLoad();
    }

    @Override
    public void update(float delta, boolean inputEnabled) {
        loadingTimer += delta;

        // Progress is the smaller of the time fraction and the load fraction: 2.5 s in with
        // loading already done shows 50%.
        loadingPercentage = Math.min(loadingTimer/LOAD_TIME, Assets.update(delta));
        loadingPercentage = MathUtils.clamp(loadingPercentage, 0, 1);

        if(currentAlpha == 1 && targetAlpha == 1) {
            if(Assets.loaded()) {
                if(loadingTimer >= LOAD_TIME) {
                    Assets.initAssets();
                    targetAlpha = 0;
                }
            }
        } else {
            if(currentAlpha > targetAlpha)
                currentAlpha -= delta/2;

            currentAlpha = MathUtils.clamp(currentAlpha, 0, 1);
            if(currentAlpha == 0 && targetAlpha == 0) {
                MyGdxGame.manager.addScreen(new MainScreen());
                exitScreen = true;
            }
        }
    }

    @Override
    public void handleInput() {}

    @Override
    public void render(SpriteBatch sb) {
        sb.setProjectionMatrix(hudCamera.combined);

        sb.setShader(Assets.mosaicProgram);
        // The fade tints RGB only; alpha stays 1, so the image darkens to black rather than
        // turning transparent.
        sb.setColor(currentAlpha, currentAlpha, currentAlpha, 1);
        Assets.mosaicProgram.setUniformf("u_time", (1.01f - loadingPercentage)/10f);
        Assets.mosaicProgram.setUniformf("u_aspect", aspect);
        sb.draw(Assets.loading, 0, 0, hudCamera.viewportWidth, hudCamera.viewportHeight);
        sb.setShader(null);

        String loadString = Assets.strings.format("loading", (int)(loadingPercentage*100));

        Assets.layout.setText(Assets.tutorialFont, loadString, Color.BLACK, hudCamera.viewportWidth, Align.center, true);
        // A black copy shifted 2 units right and down is drawn first as a shadow under the light
        // text.
        Assets.tutorialFont.draw(sb, Assets.layout, 2, Assets.layout.height + 30 - 2);

        Assets.layout.setText(Assets.tutorialFont, loadString, Config.fontColorLight, hudCamera.viewportWidth, Align.center, true);
        Assets.tutorialFont.draw(sb, Assets.layout, 0, Assets.layout.height + 30);
    }
}
