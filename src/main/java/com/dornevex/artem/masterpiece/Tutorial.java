/*
 * Drives the tutorial overlays for the first category's early levels. The constructor picks a tip
 * string and, for some levels, starts tweens that move one or two pointing hands across the board
 * in tile coordinates; the shared tween manager then moves those vectors each frame. update hides
 * a hand once its level's goal is met and clears the tip when the close box is tapped, render
 * draws the hands in board space, and renderHud draws the tip panel in screen space. destroy must
 * be called when the board goes away, because the tweens keep running in the global tween manager
 * otherwise.
 */
package com.dornevex.artem.masterpiece;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.primitives.MutableFloat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.dornevex.artem.masterpiece.accessors.Vector2Accessor;

public class Tutorial {
    public Vector2 pointer1;
    public Vector2 pointer2;
    public Vector2 tipPos;
    public Rectangle closeRect;
    public GameBoard board;
    public boolean active;
    public String tip;
    public float handSpeed = 0.5f;
    public MutableFloat tipAlpha;
    public Rectangle tipBounds;

    public Tutorial(GameBoard board){

        this.board = board;
        // Both hands start far off the board, so a hand that no level moves is drawn out of view.
        pointer1 = new Vector2(-1000, -100);
        pointer2 = new Vector2(-1000, -100);
        tipPos = new Vector2(board.hudCamera.viewportWidth/2, board.hudCamera.viewportHeight-100);
        closeRect = new Rectangle(board.hudCamera.viewportWidth-50, board.hudCamera.viewportHeight-150, 50, 50);
        active = false;
        tip = "";
        // The tip panel's opacity pulses between 0.4 and 0.7 over 2 seconds each way, back and
        // forth ten times.
        tipAlpha = new MutableFloat(0.4f);
        Tween.to(tipAlpha, 0, 2.0f)
                .target(0.7f)
                .ease(TweenEquations.easeInOutSine)
                .repeatYoyo(10, 0f)
                .start(MyGdxGame.tweenMgr);

        // Level 1: one hand slides from tile (0,2) to (0,0) over 1 second after a 0.2-second
        // delay. A new Vector2 replaces pointer1 here, while the other levels move the existing
        // one with set.
        if(board.info.cat == 0 && board.info.level == 1){
            tip = Assets.strings.get("tutorial1");
            active = true;
            pointer1 = new Vector2(0, 2);
            Tween.to(pointer1, Vector2Accessor.POSITION_XY, handSpeed*2)
                    .delay(0.2f)
                    .target(0, 0)
                    .ease(TweenEquations.easeNone)
                    .repeat(-2, 0.2f)
                    .start(MyGdxGame.tweenMgr);
        }
        // Level 2 traces an L-shaped path (0,2) to (1,2) to (1,0) to (2,0), taking 0.5, 1 and 0.5
        // seconds, each step after a 0.2-second pause.
        if(board.info.cat == 0 && board.info.level == 2){
            tip = Assets.strings.get("tutorial2");
            active = true;
            pointer1.set(0, 2);
            Timeline.createSequence()
                    .push(Tween.to(pointer1, Vector2Accessor.POSITION_XY, handSpeed)
                            .delay(0.2f)
                            .target(1,2)
                            .ease(TweenEquations.easeNone))
                    .push(Tween.to(pointer1, Vector2Accessor.POSITION_XY, handSpeed*2)
                            .delay(0.2f)
                            .target(1,0)
                            .ease(TweenEquations.easeNone))
                    .push(Tween.to(pointer1, Vector2Accessor.POSITION_XY, handSpeed)
                            .delay(0.2f)
                            .target(2,0)
                            .ease(TweenEquations.easeNone))
                    .repeat(-2, 0)
            .start(MyGdxGame.tweenMgr);
        }
        // Level 3 moves along the top from (4,4) to (0,4) in 2 seconds, then down to (0,1) in 1.5
        // seconds.
        if(board.info.cat == 0 && board.info.level == 3){
            tip = Assets.strings.get("tutorial3");
            active = true;
            pointer1.set(4, 4);
            Timeline.createSequence()
                    .push(Tween.to(pointer1, Vector2Accessor.POSITION_XY, handSpeed*4)
                            .delay(0.2f)
                            .target(0,4)
                            .ease(TweenEquations.easeNone))
                    .push(Tween.to(pointer1, Vector2Accessor.POSITION_XY, handSpeed*3)
                            .delay(0.2f)
                            .target(0,1)
                            .ease(TweenEquations.easeNone))
                    .repeat(-3, 0)
                    .start(MyGdxGame.tweenMgr);
        }
        // Levels 4 and 6 show a tip only; active stays false, so no hand is drawn.
        if(board.info.cat == 0 && board.info.level == 4){
            tip = Assets.strings.get("tutorial4");
        }
        // Level 5 moves two hands apart diagonally, (5,4) to (9,0) and (4,5) to (0,9), over 2
        // seconds and back again; -1 makes the library repeat without end.
        if(board.info.cat == 0 && board.info.level == 5){
            tip = Assets.strings.get("tutorial5");
            active = true;
            pointer1.set(5, 4);
            Tween.to(pointer1, Vector2Accessor.POSITION_XY, handSpeed*4)
                    .delay(0.3f)
                    .target(9,0)
                    .ease(TweenEquations.easeInOutSine)
                    .repeatYoyo(-1, 0.2f)
                    .start(MyGdxGame.tweenMgr);
            pointer2.set(4, 5);
            Tween.to(pointer2, Vector2Accessor.POSITION_XY, handSpeed * 4)
                    .delay(0.3f)
                    .target(0, 9)
                    .ease(TweenEquations.easeInOutSine)
                    .repeatYoyo(-1, 0.2f)
                    .start(MyGdxGame.tweenMgr);
        }
        if(board.info.cat == 0 && board.info.level == 6){
            tip = Assets.strings.get("tutorial6");
        }
        // Measures the tip wrapped to the HUD width; the panel is 160 units taller than the text.
        // For example, with a viewport height of 1280 and text 40 high, the panel is 200 high at y
        // = 985, so its top is at 1185, and the close box at 1130–1180 sits inside its top-right
        // corner.
        Assets.layout.setText(Assets.tutorialFont, tip, Color.BLACK, board.hudCamera.viewportWidth, Align.center, true);
        float height = 160+Assets.layout.height;
        tipBounds = new Rectangle(0, board.hudCamera.viewportHeight-95-height, board.hudCamera.viewportWidth, height);
    }

    public void update(float delta){
        // Tutorials exist only in category 0, so other boards skip touch and goal checks.
        if(board.info.cat != 0)return;
        Vector3 touchPos = new Vector3();
        touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
        board.hudCamera.unproject(touchPos);
        // Touch is converted into HUD camera units so it can be tested against closeRect, which is
        // laid out in the same units.
        if(Gdx.input.justTouched()) {
            if (closeRect.contains(touchPos.x, touchPos.y)) {
                tip = "";
            }
        }
        // Each level's goal stops its hand tween and hides the hand, but the tip stays until
        // closed: levels 1 and 2 check the chains at tiles 0 and 1, and level 3 checks the cell at
        // (0,1).
        if(board.info.level==1){
            if(board.completed(board.tiles[0]))
            {
                MyGdxGame.tweenMgr.killTarget(pointer1);
                active=false;
            }
        }
        if(board.info.level==2){
            if(board.completed(board.tiles[1]))
            {
                MyGdxGame.tweenMgr.killTarget(pointer1);
                active=false;
            }
        }
        if(board.info.level==3){
            if(board.completed(board.getTileAt(0, 1)))
            {
                MyGdxGame.tweenMgr.killTarget(pointer1);
                active=false;
            }
        }
        // Level 5 counts as done as soon as the board camera's zoom moves away from maxZoom.
        if(board.info.level==5){
            if(board.camera.zoom != board.maxZoom)
            {
                MyGdxGame.tweenMgr.killTarget(pointer1);
                MyGdxGame.tweenMgr.killTarget(pointer2);
                active=false;
            }
        }
    }

    /**
     * Kills all three tweens, including the pulsing alpha, so the global tween manager stops
     * updating this object.
     */
    public void destroy(){
        MyGdxGame.tweenMgr.killTarget(pointer1);
        MyGdxGame.tweenMgr.killTarget(pointer2);
        MyGdxGame.tweenMgr.killTarget(tipAlpha);
    }

    public void render(SpriteBatch batch){
        if(active){
            // Treats pointer coordinates as 64-unit board cells and aims at the cell centre (+32);
            // the hand is drawn 50 units below that point.
            batch.draw(Assets.pointer, pointer1.x*64+32, pointer1.y*64+32-50, 50, 50);
            // Negative width and height draw the second hand flipped on both axes, 50 units above
            // the cell centre.
            batch.draw(Assets.pointer, pointer2.x*64+32, pointer2.y*64+32+50, -50, -50);
        }
    }

    public void renderHud(SpriteBatch batch){
        if(tip.isEmpty())return;
        // Tints the panel with the dark background color and the current pulsing alpha; the batch
        // color is reset to white afterwards so later draws are not tinted.
        batch.setColor(Config.backgroundColorDark.r,Config.backgroundColorDark.g,Config.backgroundColorDark.b, tipAlpha.floatValue());
        Assets.roundBox.draw(batch, tipBounds.x, tipBounds.y, tipBounds.width, tipBounds.height);
        batch.setColor(Color.WHITE);
        // Assets.layout is shared, so the text is laid out again for each color: first a black
        // copy moved 2 units right and 2 units down as a shadow, then the light copy on top.
        Assets.layout.setText(Assets.tutorialFont, tip, Color.BLACK, board.hudCamera.viewportWidth, Align.center, true);
        Assets.tutorialFont.draw(batch, Assets.layout, 2, tipBounds.y+tipBounds.height-80-2);
        Assets.layout.setText(Assets.tutorialFont, tip, Config.fontColorLight, board.hudCamera.viewportWidth, Align.center, true);
        Assets.tutorialFont.draw(batch, Assets.layout, 0, tipBounds.y+tipBounds.height-80);
        batch.setColor(Config.backgroundColorLight.r,Config.backgroundColorLight.g,Config.backgroundColorLight.b, 1f);
        Assets.roundBox.draw(batch, closeRect.x, closeRect.y, closeRect.width, closeRect.height);
        batch.setColor(0, 0, 0, 0.5f);
        batch.draw(Assets.close, closeRect.x, closeRect.y, closeRect.width, closeRect.height);
        batch.setColor(Color.WHITE);
    }

    public void setText(String text){

    }



}
