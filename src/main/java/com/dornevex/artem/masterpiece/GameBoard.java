/*
 * Runs one level of a grid puzzle. The player drags coloured routes out of anchor tiles, each
 * anchor allowing a set number of steps, until matching anchors are joined and every cell is
 * filled. The board is a flat tiles array indexed x + y * width, where each cell holds a
 * BreadCrumb node of a doubly linked route, or null. touchDown picks the node under the finger,
 * touchDragged grows, trims or joins routes through breakChain and connectChain, and touchUp
 * closes an undo record and writes the whole board to preferences. update moves and clamps the
 * board camera each frame, and render draws the board through that camera and the buttons through
 * a fixed 720-wide HUD camera; raw touches reach this class before a GestureDetector that supplies
 * double taps, long-press panning and pinch zoom.
 */
package com.dornevex.artem.masterpiece;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.dornevex.artem.masterpiece.accessors.OrthographicCameraAccessor;
import com.dornevex.artem.masterpiece.screens.GameScreen;
import com.dornevex.artem.masterpiece.screens.LevelSelectScreen;
import com.dornevex.artem.masterpiece.screens.SettingsScreen;
import com.dornevex.artem.masterpiece.ui.CompleteScreen;

import java.util.ArrayList;
import java.util.LinkedList;

public class GameBoard extends GameScreen implements InputProcessor, GestureDetector.GestureListener {

    // Settings
    public static float zoomSpeed = 2.0f;
    /**
     * Route end that the current drag extends; null when no drag is in progress, when a second
     * finger lands, after a join, and once the game is over.
     */
    public BreadCrumb activeBreadCrumb;
    float bottom;
    CompleteScreen completeScreen;
    float initialScale;
    /**
     * Undo record opened by touchDown for the first finger and closed in touchUp; connectChain
     * also writes to it, so a join relies on it having been opened.
     */
    UndoAction undo;
    float marginLeft = 0;
    float marginTop = 0;
    float tileWidth = 64;
    float tileHeight = 64;
    boolean gameOver = false;
    /**
     * Down state of pointers 0 and 1 only; touchDown ignores a third finger.
     */
    boolean[] fingersDown = new boolean[2];
    /**
     * Base duration for the completion and reset camera tweens: completion uses half of it, reset
     * a fifth.
     */
    float notificationTimer = 2;
    /**
     * Newest action sits at the front: touchUp pushes with addFirst and undoMove pops with
     * removeFirst.
     */
    LinkedList<UndoAction> undoStack = new LinkedList<UndoAction>();
    /**
     * Rebuilt every frame from the non-null cells, so the several draw passes in render skip empty
     * cells.
     */
    ArrayList<BreadCrumb> renderList = new ArrayList<BreadCrumb>();
    /**
     * Seconds since the screen opened; drives the sine and cosine wobble of route tails and their
     * numbers.
     */
    float accum = 0;
    /**
     * Camera position captured when a pan or pinch starts; the finger offset is added to this base
     * rather than to the moving position.
     */
    Vector3 initialPosition = new Vector3();
    Vector3 initialZoomPosition = new Vector3();
    /**
     * Set by longPress and cleared by any touchUp.
     */
    boolean panMode = false;
    Vector2 panStart = new Vector2();
    /**
     * Seconds left before long-press panning starts following the finger, so the shake tween plays
     * first.
     */
    float panDelay = 0;
    Preferences prefs;
    LevelInfo info;
    int width, height;
    float devWidth, devHeight;
    OrthographicCamera camera;
    float maxZoom;
    Vector3 initialBoardPos;
    public OrthographicCamera hudCamera;
    Rectangle backgroundBounds;
    /**
     * Board cells, indexed x + y * width with row 0 at the bottom of world space; null marks an
     * empty cell, and the route-editing methods here only empty non-anchor cells.
     */
    BreadCrumb[] tiles;
    Tutorial tutorial;
    Rectangle settingsBounds;
    Rectangle backgroundBtnBounds;
    Rectangle backBounds;
    Rectangle undoBounds;

    /**
     * Sets up the cameras, input routing and tutorial for the given level. It then calls gameDone,
     * so a level restored in its finished state shows the completion screen at once.
     */
    public GameBoard(LevelInfo info) {
        MyGdxGame.audioManager.playMusic(AudioManager.MusicGroup.Game);
        MyGdxGame.resolver.sendStartLevel(info.cat + " " + info.level + " " + info.name + " " + info.xOffset + " " + info.yOffset);
        prefs = Gdx.app.getPreferences(Assets.LevelSaveString);
        this.info = info;

        Assets.font.getData().setScale(1);

        width = info.width;
        height = info.height;
        devWidth = Gdx.graphics.getWidth();
        devHeight = Gdx.graphics.getHeight();

        camera = new OrthographicCamera(devWidth, devHeight);
        // Centres the camera on the board, which spans width * tileWidth by height * tileHeight
        // world units from the origin.
        camera.translate(width * tileWidth / 2, height * tileHeight / 2, 0);
        // Zoom at which the board width plus 200 units fills the screen: a 10-wide board on a
        // 720-pixel screen gives (640 + 200) / 720, about 1.17. scrolled, zoom and resetBoard
        // never go past it.
        maxZoom = (width * tileWidth + 200) / devWidth;
        camera.zoom = maxZoom;
        camera.update();

        initialBoardPos = camera.position.cpy();

        float aspect = devWidth / devHeight;
        // HUD coordinates are 720 units wide on every device, with the height following the aspect
        // ratio: a 720 by 1280 screen gives 720 by 1280 units, and a 1280 by 720 screen gives 720
        // by 405.
        hudCamera = new OrthographicCamera(720, 720 / aspect);
        hudCamera.translate(hudCamera.viewportWidth / 2, hudCamera.viewportHeight / 2, 0);
        hudCamera.update();

        backgroundBounds = new Rectangle(0, 0, hudCamera.viewportWidth, hudCamera.viewportHeight);

        tiles = this.info.tiles;

        // This screen sees each touch first. Its touchDown returns false unless a button is hit,
        // and touchDragged always returns false, so the GestureDetector still receives the same
        // events for taps, long presses and pinches.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(this); //processes pans and taps
        GestureDetector gd = new GestureDetector(this); //process pinch zooming
        gd.setLongPressSeconds(1.1f);
        multiplexer.addProcessor(gd);
        Gdx.input.setInputProcessor(multiplexer);
        // Catching the back key replaces the platform's default handling, so update can send the
        // player to the level select screen.
        Gdx.input.setCatchBackKey(true);
        tutorial = new Tutorial(this);

        // A positive saved time means the level was restored with progress, and that is reported
        // as a restart.
        if (this.info.timeTaken > 0)
            MyGdxGame.resolver.sendEvent("Game", "Restarted", this.info.name + "(" + this.info.xOffset + "," + this.info.yOffset + ")", (long) this.info.timeTaken);
        else
            MyGdxGame.resolver.sendEvent("Game", "Started", this.info.name + "(" + this.info.xOffset + "," + this.info.yOffset + ")", (long) this.info.timeTaken);

        settingsBounds = new Rectangle(5, hudCamera.viewportHeight - 15 - 80, 80, 80);
        backgroundBtnBounds = new Rectangle(hudCamera.viewportWidth - 15 - 80, hudCamera.viewportHeight - 15 - 80, 80, 80);
        // The back and undo buttons sit 2 units above bottom; the undo button at x 610 lies near
        // the right edge of the 720-wide HUD.
        backBounds = new Rectangle(5, bottom + 2, 80, 80);
        undoBounds = new Rectangle(610, bottom + 2, 80, 80);
        gameDone();
    }

    /**
     * Advances the timers and the tutorial, applies keyboard movement and long-press panning to
     * the board camera, clamps the camera, and handles the back key when backEnabled is set.
     */
    @Override
    public void update(float delta, boolean backEnabled) {
        accum += delta;

        //Tutorial
        tutorial.update(delta);

        if (completeScreen != null)
            completeScreen.update(delta);

        // Play time stops counting once gameDone has set gameOver.
        if (!gameOver)
            info.timeTaken += delta;

        float moveX = 0;
        float moveY = 0;
        // Keys are polled on every call rather than taken from keyDown. When opposite keys are
        // held, the later test wins, so DOWN beats UP and RIGHT beats LEFT. The 10-unit step is
        // scaled by zoom so it covers the same screen distance at any zoom.
        if (Gdx.input.isKeyPressed(Input.Keys.UP) || Gdx.input.isKeyPressed(Input.Keys.W))
            moveY = 10;
        if (Gdx.input.isKeyPressed(Input.Keys.DOWN) || Gdx.input.isKeyPressed(Input.Keys.S))
            moveY = -10;
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT) || Gdx.input.isKeyPressed(Input.Keys.A))
            moveX = -10;
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT) || Gdx.input.isKeyPressed(Input.Keys.D))
            moveX = 10;

        // Screen y grows downward, so the vertical offset is subtracted. Scaling by zoom keeps the
        // board under the finger: at zoom 2, a 30-pixel drag moves the camera 60 world units.
        if (panMode && panDelay <= 0) {
            float mx = panStart.x - Gdx.input.getX();
            float my = panStart.y - Gdx.input.getY();
            camera.position.x = initialPosition.x + mx * camera.zoom;
            camera.position.y = initialPosition.y - my * camera.zoom;
        }
        panDelay = Math.max(0, panDelay - delta);

        camera.translate(moveX * camera.zoom, moveY * camera.zoom, 0);

        //clamp the camera to the bounds of the screen
        float minx = 0 * camera.zoom;
        // Only the camera centre is clamped, to the board rectangle, so up to half a screen of
        // space can show beyond an edge.
        float maxx = width * tileWidth - minx;
        float miny = 0 * camera.zoom;
        float maxy = height * tileHeight - miny;
        camera.position.set(Math.min(maxx, Math.max(minx, camera.position.x)), Math.min(maxy, Math.max(miny, camera.position.y)), 0);

        camera.update();

        if (backEnabled && Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            MyGdxGame.manager.addScreen(new LevelSelectScreen(info.cat, info.level));
            exitScreen();
        }
    }

    /**
     * Sets the inherited exitScreen flag, asks info for its thumbnail and tears down the tutorial;
     * longPress checks the flag and ignores presses after leaving.
     */
    public void exitScreen() {
        exitScreen = true;
        info.createThumbnail();
        tutorial.destroy();
    }

    /**
     * Draw the game board
     */
    @Override
    public void render(SpriteBatch batch) {
        // The backdrop is drawn through the HUD camera so it always covers the whole screen,
        // wherever the board camera points.
        batch.setProjectionMatrix(hudCamera.combined);
        if (MyGdxGame.settings.getShowBackground()) {
            batch.setColor(Color.WHITE);
            batch.draw(Assets.background, backgroundBounds.x, backgroundBounds.y, backgroundBounds.width, backgroundBounds.height);
        } else {
            batch.setColor(130 / 255f, 121 / 255f, 85 / 255f, 1);
            batch.draw(Assets.filled, backgroundBounds.x, backgroundBounds.y, backgroundBounds.width, backgroundBounds.height);
            batch.setColor(Color.WHITE);
        }

        batch.setProjectionMatrix(camera.combined);
        // Below zoom 2.5 the tiles are large enough for grid lines, inset route squares and
        // numbers; further out, all three are skipped.
        boolean highRes = camera.zoom < 2.5f;

        //draw the main background
        batch.setColor(1, 1, 1, 1);
        Assets.canvasTiled.draw(batch, marginLeft, marginTop, width * tileWidth, height * tileHeight);
        batch.setColor(Color.WHITE);

        //draw the gridlines
        if (highRes)
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    batch.draw(Assets.square, marginLeft + x * tileWidth, marginTop + y * tileHeight, tileWidth, tileHeight);

        renderList.clear();
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                BreadCrumb b = tiles[x + y * width];
                if (b != null)
                    renderList.add(b);
            }

        //draw in-progress selection
        for (BreadCrumb breadcrumb : renderList) {
            if (!completed(breadcrumb)) {
                // The column is index % width and the row is index / width: with width 8, index 19
                // is column 3, row 2.
                drawTemp(breadcrumb, batch, breadcrumb.index % width, breadcrumb.index / width);
            }
        }

        //draw the dots of in-progress routes
        for (BreadCrumb breadcrumb : renderList) {
            if (completed(breadcrumb))
                continue;

            int x = breadcrumb.index % width;
            int y = breadcrumb.index / width;
            batch.setColor(breadcrumb.color);
            // A starting anchor has no prev and gets no dot here. Middle nodes get a dot at 66% of
            // the tile, centred by the 17% offset. The tail, which has no next, gets a full-size
            // dot that wobbles by at most one world unit.
            if (breadcrumb.prev != null) {
                if (breadcrumb.next != null) {
                    batch.draw(Assets.dot, marginLeft + x * tileWidth + tileWidth * .17f, marginTop + y * tileHeight + tileHeight * .17f, tileWidth * .66f, tileHeight * .66f);
                } else {
                    //the "randomly moving" dot on the end
                    batch.draw(Assets.dot, marginLeft + x * tileWidth + (float) Math.sin(x + accum * 14), marginTop + y * tileHeight + (float) Math.cos(y + accum * 13), tileWidth, tileHeight);
                }
            }
        }

        //draw anchors
        for (BreadCrumb breadcrumb : renderList) {
            if (!breadcrumb.anchor)
                continue;
            int x = breadcrumb.index % width;
            int y = breadcrumb.index / width;
            // Anchors are drawn fully opaque, ignoring the alpha of their colour.
            batch.setColor(breadcrumb.color.r, breadcrumb.color.g, breadcrumb.color.b, 1);
            batch.draw(Assets.dot, marginLeft + x * tileWidth, marginTop + y * tileHeight, tileWidth, tileHeight);
        }

        // One rectangle is reused for every connector in the loop below.
        Rectangle r = new Rectangle();

        //draw the connecting lines for finished routes
        for (BreadCrumb crumb : renderList) {
            if (!completed(crumb))
                continue;

            int x = crumb.index % width;
            int y = crumb.index / width;
            batch.setColor(crumb.color);

            // When showPaths is 1, finished routes are drawn as squares inset by one unit, joined
            // by bars 4 units wide. When it is 0, the squares fill whole tiles and the bars have
            // zero size, so the route reads as one solid block.
            int showPaths = 0;
            if (highRes && !gameOver && MyGdxGame.settings.getShowPaths())
                showPaths = 1;

            //If its not the anchor for the finished route, draw a line back towards the previous one
            if ((!crumb.anchor || crumb.movesLeft != 0) && crumb.prev != null) {
                int ox = crumb.prev.index % width;
                int oy = crumb.prev.index / width;

                // A neighbour in the same row lies left or right, and the bar straddles the shared
                // edge. It sits on this tile's left edge and moves one tile right when prev is to
                // the right. Example: x 2 with prev at x 3 gives r.x = 128 - 2 + 64 = 190,
                // covering 190 to 194 around the edge at 192.
                if (oy == y) {
                    r.width = showPaths * 4;
                    r.height = tileHeight - showPaths * 2;
                    r.y = marginTop + showPaths + y * tileHeight;
                    r.x = marginLeft - showPaths * 2 + x * tileWidth;
                    if (x < ox)
                        r.x += tileWidth;
                } else {
                    // Otherwise the neighbour lies above or below, and the bar is laid flat across
                    // the shared bottom or top edge.
                    r.width = tileHeight - showPaths * 2;
                    r.height = showPaths * 4;
                    r.y = (marginTop - showPaths * 2 + y * tileHeight);
                    r.x = marginLeft + showPaths + x * tileWidth;
                    if (y < oy)
                        r.y += tileWidth;
                }
                batch.draw(Assets.filled, r.x, r.y, r.width, r.height);
            }

            //draw dots
            batch.draw(Assets.filled, marginLeft + showPaths + x * tileWidth, marginTop + showPaths + y * tileHeight, tileWidth - showPaths * 2, tileHeight - showPaths * 2);
        }

        //draw remaining moves tile numbers
        if (highRes) {
            // Numbers appear only on anchors and on route tails. An anchor shows its movesLeft and
            // is skipped at zero; a tail shows prevSize() and shares the wobble of the tail dot.
            for (BreadCrumb breadcrumb : renderList) {
                if (gameOver)
                    continue;
                if (!breadcrumb.anchor && breadcrumb.next != null)
                    continue;

                float x = marginLeft + (breadcrumb.index % width) * tileWidth;
                float y = marginTop + ((breadcrumb.index / width) * tileHeight);
                if (!breadcrumb.anchor) {
                    x += (float) Math.sin((breadcrumb.index % width) + accum * 14);
                    y += (float) Math.cos((breadcrumb.index / width) + accum * 13);
                }
                int number = breadcrumb.anchor ? breadcrumb.movesLeft : breadcrumb.prevSize();

                if (breadcrumb.anchor && number == 0)
                    continue;
                float avg = Utils.averageColor(breadcrumb.color);
                // Light node colours, averaging above 0.5, get the dark digit colour and its
                // shadow, and dark ones get the light pair. The shadow is drawn first, one unit
                // right and one unit down.
                Color c = avg > .5f ? Config.tileNumberDark : Config.tileNumberLight;
                float shadowOffset = 1;

                batch.setColor(avg > .5f ? Config.tileNumberDarkShadow : Config.tileNumberLightShadow);
                // The number is used directly as an index into the digit textures.
                batch.draw(Assets.numbers[number], x + shadowOffset, y - shadowOffset, tileWidth, tileHeight);
                batch.setColor(c);
                batch.draw(Assets.numbers[number], x, y, tileWidth, tileHeight);
            }
        }

        batch.setColor(Color.WHITE);

        //Render tutorial
        tutorial.render(batch);

        //Render Button (Back)
        batch.setProjectionMatrix(hudCamera.combined);
        // Each button is a rounded box with a black copy of the icon shifted 2 right and 2 down as
        // a shadow, then the icon itself, then a label 15 units above the box.
        batch.setColor(Config.backgroundColorLight);
        Assets.roundBox.draw(batch, backBounds.x, backBounds.y, backBounds.width, backBounds.height);
        batch.setColor(Color.BLACK);
        batch.draw(Assets.back, backBounds.x + 2, backBounds.y - 2, backBounds.width, backBounds.height);
        batch.setColor(Config.fontColorLight);
        batch.draw(Assets.back, backBounds.x, backBounds.y, backBounds.width, backBounds.height);
        Assets.drawMeasuredString(batch, Assets.strings.get("backButton"), backBounds.x, backBounds.y + backBounds.height + 15, backBounds.width, Color.WHITE, Color.BLACK);

        //Render Button (Undo)
        batch.setColor(Config.backgroundColorLight);
        Assets.roundBox.draw(batch, undoBounds.x, undoBounds.y, undoBounds.width, undoBounds.height);
        batch.setColor(Color.BLACK);
        batch.draw(Assets.undo, undoBounds.x  + 2, undoBounds.y - 2, undoBounds.width, undoBounds.height);
        batch.setColor(Config.fontColorLight);
        batch.draw(Assets.undo, undoBounds.x , undoBounds.y , undoBounds.width, undoBounds.height);
        Assets.drawMeasuredString(batch, Assets.strings.get("undoButton"), undoBounds.x, undoBounds.y + undoBounds.height + 15, undoBounds.width, Color.WHITE, Color.BLACK);


        //Update the hud
        batch.setColor(Color.WHITE);
        // While the game is running, the tutorial draws its HUD; after completion, the completion
        // screen takes its place.
        if (!gameOver) tutorial.renderHud(batch);
        else if (completeScreen != null) {
            completeScreen.render(batch);
        }

        //Draw the button
        batch.setColor(Config.backgroundColorLight.r, Config.backgroundColorLight.g, Config.backgroundColorLight.b, 0.9f);
        // The settings gear is drawn last so it stays above the tutorial and completion overlays.
        Assets.roundBox.draw(batch, settingsBounds.x, settingsBounds.y, settingsBounds.width, settingsBounds.height);
        batch.setColor(Color.BLACK);
        batch.draw(Assets.gear, settingsBounds.x + 2, settingsBounds.y - 2, settingsBounds.width, settingsBounds.height);
        batch.setColor(Config.fontColorLight);
        batch.draw(Assets.gear, settingsBounds.x, settingsBounds.y, settingsBounds.width, settingsBounds.height);
        batch.setColor(Color.WHITE);
    }

    /**
     * Clears the saved entry keyed by info.name, restores the level's starting tiles, restarts the
     * clock and eases the zoom back to maxZoom over 0.4 seconds. Clearing gameOver lets gameDone
     * fire again.
     */
    public void resetBoard() {
        //Change the preferences to reflect reset status
        Preferences prefs = Gdx.app.getPreferences(Assets.LevelSaveString);
        prefs.putString(info.name, "");
        prefs.flush();

        //Reset board data
        info.timeTaken = 0;
        tiles = info.getVirginTiles();
        gameOver = false;

        //Change the camera
        Tween.to(camera, OrthographicCameraAccessor.ZOOM, notificationTimer / 5.0f).target(maxZoom).ease(TweenEquations.easeNone).start(MyGdxGame.tweenMgr);

        // Brings back the undo button that gameDone moved off screen.
        undoBounds = new Rectangle(610, bottom + 2, 80, 80);
    }

    /**
     * Reports whether every cell holds a completed route node. The first time this is true, it
     * frames the board, hides the undo button, marks the level completed, plays chimes, opens the
     * completion screen, reports the level end and sets gameOver. Later calls return true straight
     * away, so these steps run once per completion.
     */
    public boolean gameDone() {
        if (gameOver)
            return true;

        // An empty cell counts as not completed, so the puzzle needs every cell covered.
        for (BreadCrumb breadCrumb : tiles) {
            if (!completed(breadCrumb))
                return false;
        }

        //Game is complete. Move the camera back into position
        Tween.to(camera, OrthographicCameraAccessor.ZOOM, notificationTimer / 2.0f).target((width * tileWidth + 30) / camera.viewportWidth).ease(TweenEquations.easeNone).start(MyGdxGame.tweenMgr);
        Tween.to(camera, OrthographicCameraAccessor.POSITION_XY, notificationTimer / 2.0f).target(width * tileWidth / 2, height * tileHeight / 2).ease(TweenEquations.easeNone).start(MyGdxGame.tweenMgr);

        // Moving the undo button far off screen both hides it and keeps touchDown from hitting it.
        undoBounds = new Rectangle(-1500, bottom + 2, 80, 80);

        info.completed = true;

        //Show some completion effects
        MyGdxGame.audioManager.playChimes();

        completeScreen = new CompleteScreen(this, info);

        MyGdxGame.resolver.sendEndLevel(info.cat + " " + info.level + " " + info.name + " " + info.xOffset + " " + info.yOffset, info.timeTaken);

        gameOver = true;

        return true;
    }

    //Draws the tiles that are in the process of being chosen
    public void drawTemp(BreadCrumb b, SpriteBatch batch, float x, float y) {
        batch.setColor(b.color.r * .95f, b.color.g * .95f, b.color.b * .95f, 1);

        if (b.prev == null)
            return;

        if (b.index == b.prev.index + 1)
            batch.draw(Assets.filled_light, marginLeft + (x - .5f) * tileWidth, marginTop + (y + .33f) * tileHeight, tileWidth, tileHeight / 3.0f);
        if (b.index == b.prev.index - 1)
            batch.draw(Assets.filled_light, marginLeft + (x + .5f) * tileWidth, marginTop + (y + .33f) * tileHeight, tileWidth, tileHeight / 3.0f);
        if (b.index == b.prev.index + width)
            batch.draw(Assets.filled_light, marginLeft + (x + .33f) * tileWidth, marginTop + (y - .5f) * tileHeight, tileWidth / 3.0f, tileHeight);
        if (b.index == b.prev.index - width)
            batch.draw(Assets.filled_light, marginLeft + (x + .33f) * tileWidth, marginTop + (y + .5f) * tileHeight, tileWidth / 3.0f, tileHeight);
    }

    //Checks if a breadcrumb is completed with an anchor
    public boolean completed(BreadCrumb breadcrumb) {
        if (breadcrumb == null)
            return false;

        if (breadcrumb.anchor && breadcrumb.movesLeft == 0)
            return true;

        if (breadcrumb.prev != null && breadcrumb.anchor)
            return true;

        if (breadcrumb.next == null)
            return false;

        return completed(breadcrumb.next);
    }

    /**
     * Draw text measured from the center x and measured from the center y
     */
    public void drawText (String text, float x, float y, SpriteBatch batch) {
        GlyphLayout layout = new GlyphLayout();
        layout.setText ( Assets.font, text);
        float newX = x - layout.width / 2;
        float newY = y + layout.height / 2;

        Assets.font.setColor(Color.BLACK);
        Assets.font.draw(batch, text, newX + 1, newY - 1);
        Assets.font.setColor ( Color.WHITE );
        Assets.font.draw(batch, text, newX, newY);
    }

    /**
     * Maps a world position to a column and row, or returns null outside the grid. With 64-unit
     * tiles, (130, 70) gives (2, 1); callers turn this into an index with x + y * width.
     */
    public Vector2 getTile(Vector3 pos) {
        int x = (int) ((pos.x - marginLeft) / tileWidth);
        int y = (int) ((pos.y - marginTop) / tileHeight);
        if (x < 0 || x >= width || y < 0 || y >= height)
            return null;
        return new Vector2(x, y);
    }

    /**
     * Counts how many of the two tracked pointers are down.
     */
    public int numFingersDown() {
        int d = 0;
        for (boolean b : fingersDown)
            if (b)
                d++;
        return d;
    }

    /**
     * Pops the latest action and lets it restore the board; an empty stack does nothing.
     */
    public void undoMove() {
        if (!undoStack.isEmpty()) {
            UndoAction action = undoStack.removeFirst();
            action.revert(this);
        }
    }

    /**
     * Starting from a random cell and wrapping around, finds the first anchor whose route is not
     * complete and flies the camera to it. The zoom goes out and back in over zoomSpeed seconds
     * while the position eases to the tile centre. If every anchor is complete, the target stays
     * at tile (0, 0).
     */
    public void findOpenChain() {
        Vector2 target = new Vector2();

        int offset = Assets.rand.nextInt(tiles.length);
        for (int i = 0; i < tiles.length; i++) {
            int j = (i + offset) % tiles.length;
            if (tiles[j] == null)
                continue;

            if (!tiles[j].anchor)
                continue;

            if (completed(tiles[j]))
                continue;
            else {
                target = new Vector2(j % width, j / width);
                break;
            }
        }

        //Zoom out

        float zoomOut = Math.max((width / 3 * tileWidth + 30) / camera.viewportWidth, (tileWidth * 7 + 30) / camera.viewportWidth);
        // zoomIn fits seven tiles plus 30 units. zoomOut is the larger of that and a third of the
        // board width, where width / 3 is integer division. For width 30 on a 720-pixel screen,
        // zoomOut is 670 / 720, about 0.93, and zoomIn is 478 / 720, about 0.66.
        float zoomIn = (tileWidth * 7 + 30) / camera.viewportWidth;
        Timeline.createSequence()
                .push(Tween.to(camera, OrthographicCameraAccessor.ZOOM, zoomSpeed / 2.0f).target(zoomOut).ease(TweenEquations.easeOutQuad))
                .push(Tween.to(camera, OrthographicCameraAccessor.ZOOM, zoomSpeed / 2.0f).target(zoomIn).ease(TweenEquations.easeInQuad)).start(MyGdxGame.tweenMgr);

        Tween.to(camera, OrthographicCameraAccessor.POSITION_XY, zoomSpeed).target(target.x * tileWidth + tileWidth / 2, target.y * tileHeight + tileHeight / 2).ease(TweenEquations.easeInOutQuad).start(MyGdxGame.tweenMgr);
    }


    //Input

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Only the first two pointers are tracked; presses from other pointers are left unhandled.
        if (pointer >= fingersDown.length)
            return false;
        fingersDown[pointer] = true;
        Vector3 v = new Vector3(x, y, 0);
        // Buttons are hit-tested in HUD coordinates before any board handling, so pressing a
        // button never starts a route.
        hudCamera.unproject(v);

        if (backBounds.contains(v.x, v.y)) {
            MyGdxGame.manager.addScreen(new LevelSelectScreen(info.cat, info.level));
            exitScreen();
            return true;
        }

        if (undoBounds.contains(v.x, v.y)) {
            undoMove();
            MyGdxGame.resolver.sendEvent("Button", "Undo", info.name, 0);
            return true;
        }

        if (settingsBounds.contains(v.x, v.y)) {
            MyGdxGame.manager.addScreen(new SettingsScreen());
            return true;
        }

        backgroundBtnBounds.contains(v.x, v.y);

        // A second finger starts a pinch: the camera position becomes the pinch base, and any drag
        // by the first finger is cancelled.
        if (pointer > 0) {
            initialPosition.set(camera.position);
            initialZoomPosition.set(camera.position);
            activeBreadCrumb = null;
            //Cancel any turns
            return false;
        }

        Vector3 pos = new Vector3(x, y, 0);
        camera.unproject(pos);


        // Touching any occupied cell makes it the active end. That includes an anchor ending a
        // finished route, which touchDragged can then detach and extend the other way.
        Vector2 selected = getTile(pos);
        if (selected != null) {
            int index = (int) selected.x + (int) selected.y * width;
            BreadCrumb b = tiles[index];
            if (b != null) {
                if (b.anchor && b.prev != null) {
                    //Allow shooting back towards where we were moving from
                    activeBreadCrumb = b;
                } else {
                    activeBreadCrumb = b;
                }

                // The undo record opened here is closed in touchUp, so it captures the board
                // around this one drag.
                undo = new UndoAction(activeBreadCrumb);
            }
        }

        // After completion, nothing can be dragged.
        if (gameOver)
            activeBreadCrumb = null;

        // Returning false lets the GestureDetector also see this press for taps and long presses.
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Only the first finger closes the undo record, which is pushed only when keep() accepts
        // it.
        if (undo != null && pointer == 0) {
            undo.end(activeBreadCrumb);
            if (undo.keep()) {
                undoStack.addFirst(undo);
            }
            undo = null;
        }

        panMode = false;
        if (pointer < fingersDown.length)
            fingersDown[pointer] = false;
        activeBreadCrumb = null;

        // Save format: for each anchor in array order, its index and the index of every node after
        // it, comma-separated, then a pipe. After all anchors come the whole seconds played, a
        // pipe, and "complete" once the puzzle is done. Anchors 3 and 9, with plain nodes 4 and 5
        // after 3, at 42.7 seconds give "3,4,5|9|42|".
        StringBuilder str = new StringBuilder();

        //Save game
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] == null)
                continue;
            if (tiles[i].anchor) {
                str.append(tiles[i].index);

                BreadCrumb current = tiles[i];
                while (current.next != null) {
                    current = current.next;
                    str.append(",");
                    str.append(current.index);
                }

                str.append("|");
            }
        }
        str.append((int) info.timeTaken);
        str.append("|");

        // gameDone runs on every release, so the finishing move is detected here. Because it keeps
        // returning true afterwards, every later save also carries "complete".
        if (gameDone()) {
            str.append("complete");
            prefs.putString(info.saveName, str.toString());
            prefs.flush();
            return true;
        }

        prefs.putString(info.saveName, str.toString());
        prefs.flush();

        return false;
    }

    /**
     * Follows prev links back to the first node of a route; null gives null.
     */
    public BreadCrumb getStart(BreadCrumb crumb) {
        if (crumb == null)
            return null;
        BreadCrumb current = crumb;
        while (current.prev != null)
            current = current.prev;
        return current;
    }

    /**
     * Here y counts rows from the top: with height 5, y 0 reads array row 4, which is the top row
     * in world space.
     */
    public BreadCrumb getTileAt(int x, int y) {
        return tiles[x + (height - y - 1) * width];
    }

    /**
     * Detaches current and everything after it. Each node loses its prev, and non-anchor nodes
     * leave the tiles array while anchors keep their cells. next is cleared only after recursing,
     * so the walk can still follow it. Callers must clear the link into current themselves.
     */
    public void breakChain(BreadCrumb current) {
        if (current == null)
            return;

        current.prev = null;

        if (!current.anchor) {
            tiles[current.index] = null;
        }

        breakChain(current.next);
        current.next = null;
    }

    /**
     * Connects a chain from start to end
     *
     * @param start    - Starting tile
     * @param end      - Ending tile
     * @return true on success, false on failure
     */
    public boolean connectChain(BreadCrumb start, BreadCrumb end) {
        // Joins two route ends only when they are distinct, share a colour, both have no next, and
        // trace back to anchors with equal movesLeft. In addition, start's remaining moves must
        // equal the node count from end back to its anchor, which getLength gives with both ends
        // included.
        if (start == end)
            return false;

        if (!start.color.equals(end.color))
            return false;

        //If the start is an anchor check if there is an already defined path

        if (start.next != null)
            return false;
        if (end.next != null)
            return false;

        if (getSourceLength(start) != getSourceLength(end))
            return false;

        if (start.movesLeft != getLength(end)) {
            return false;
        }

        // The other route's first node is recorded before that route's nodes are replaced.
        undo.addStart2(end.getStart());

        //iterate end to start and connect the chain backwards
        while (end != null) {
            start.next = end;
            if (end.anchor) {
                //when we hit the endpoint, connect it normally
                start.next = end;
                end.prev = start;
                end.next = null;

                break;
            }
            // Each node of end's route is replaced by a fresh node that continues start's route
            // with one move fewer. Example: start has 3 moves, and end's route runs anchor B to e1
            // to e2 with end = e2. New nodes at e2 and e1 get 2 and 1 moves, then B is linked as
            // the last node with its prev set, which completed() treats as joined.
            BreadCrumb newPiece = new BreadCrumb();
            newPiece.color = start.color;
            newPiece.movesLeft = start.movesLeft - 1;
            newPiece.prev = start;
            newPiece.index = end.index;
            start.next = newPiece;

            // The new node takes over end's cell, so the old nodes of that route drop out of the
            // board.
            tiles[end.index] = newPiece;
            start = start.next;
            end = end.prev;
        }

        return true;
    }

    /**
     * Counts the nodes from this one back to the first node of its route, both included: a tail
     * two steps from its anchor gives 3.
     */
    public int getLength(BreadCrumb breadCrumb) {
        int size = 1;
        BreadCrumb current = breadCrumb;

        while (current.prev != null) {
            current = current.prev;
            size++;
        }

        return size;
    }

    /**
     * Walks back past non-anchors, and past an anchor that has a prev, to the route's first
     * anchor, and returns that anchor's movesLeft; null gives 0.
     */
    public int getSourceLength(BreadCrumb breadCrumb) {
        if (breadCrumb == null)
            return 0;

        BreadCrumb current = breadCrumb;
        while (current.prev != null || !current.anchor)
            current = current.prev;

        return current.movesLeft;
    }

    /**
     * Moves the active end to the neighbouring cell under the finger. Stepping into an empty cell
     * with moves left adds a node, stepping onto the previous node retracts one, and stepping onto
     * any other occupied cell tries connectChain.
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (activeBreadCrumb == null) {
            //If there are no active bread crumbs then pan
            return false;
        }

        Vector3 pos = new Vector3(x, y, 0);
        camera.unproject(pos);

        Vector2 selected = getTile(pos);
        if (selected == null)
            return false;

        int currentIndex = activeBreadCrumb.index;
        int movedToIndex = (int) selected.x + (int) selected.y * width;
        // Only the four orthogonal neighbours count as a step.
        if (Math.abs(selected.x - currentIndex % width) + Math.abs(selected.y - currentIndex / width) == 1) {
            // Staying in the same cell changes nothing.
            if (activeBreadCrumb == tiles[movedToIndex])
                return false;

            //Breaking off connection. Split all previous connections
            if (activeBreadCrumb.next != null) {
                // Dragging away from a middle node first cuts off the part of the route after it.
                breakChain(activeBreadCrumb.next);
                activeBreadCrumb.next = null;
            }

            //If we are moving to an empty spot
            if (tiles[movedToIndex] == null && activeBreadCrumb.movesLeft > 0) {
                if (activeBreadCrumb.next != null) {
                    breakChain(activeBreadCrumb.next);
                    activeBreadCrumb.next = null;
                }

                // An anchor with a prev ends a finished route. Extending from it unlinks it from
                // that route, so it can start a fresh route of its own.
                if (activeBreadCrumb.prev != null && activeBreadCrumb.anchor) {
                    activeBreadCrumb.prev.next = null;
                    breakChain(activeBreadCrumb);
                }

                BreadCrumb newPiece = new BreadCrumb();
                newPiece.color = activeBreadCrumb.color;
                // Each new node has one move fewer, and extending needs movesLeft above zero, so a
                // route takes at most its anchor's movesLeft steps.
                newPiece.movesLeft = activeBreadCrumb.movesLeft - 1;
                newPiece.prev = activeBreadCrumb;
                newPiece.index = movedToIndex;
                activeBreadCrumb.next = newPiece;
                activeBreadCrumb = newPiece;

                tiles[movedToIndex] = newPiece;

            } else {
                //Detect if we should break at that position
                if (tiles[movedToIndex] != null) {
                    // Moving onto the node just before the active one retracts a step. The active
                    // cell is emptied (an anchor is only unlinked), and the previous node becomes
                    // the active end with nothing after it.
                    if (tiles[movedToIndex].next == activeBreadCrumb) {
                        //Break from current position back to start position (forward in this case)
                        if (tiles[activeBreadCrumb.index].anchor)
                            tiles[activeBreadCrumb.index].prev = null;
                        else
                            tiles[activeBreadCrumb.index] = null;

                        activeBreadCrumb = tiles[movedToIndex];

                        if (activeBreadCrumb.next != null) {
                            breakChain(activeBreadCrumb.next);
                            activeBreadCrumb.next = null;
                        }

                        return false;
                    }
                }

                // Any other occupied cell is a possible join; on success, the undo record is
                // closed and the drag ends.
                if (tiles[movedToIndex] != null && connectChain(activeBreadCrumb, tiles[movedToIndex])) {
                    //the undo move has finished
                    undo.end(activeBreadCrumb);
                    activeBreadCrumb = null;
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Mouse-wheel zoom: each unit of amountY changes the zoom by 0.3, clamped to 0.2 through
     * maxZoom. From 1.0, scrolling by 2 gives 1.6.
     */
    @Override
    public boolean scrolled(float amountX, float amountY) {
        float newScale = Math.max(0.2f, Math.min(camera.zoom + amountY * 0.30f, maxZoom));

        float diff = camera.zoom - newScale;
        initialPosition.scl(1 - diff);

        camera.zoom = newScale;
        camera.update();

        return false;
    }

    /**
     * Gesture-side press: records the zoom and camera position that zoom and pinch measure from.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        initialScale = camera.zoom;
        initialPosition.set(camera.position);
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        //Double-tap to pop a chain off
        if (count == 2) {
            Vector3 pos = new Vector3(x, y, 0);
            camera.unproject(pos);

            Vector2 selected = getTile(pos);
            if (selected == null)
                return false;
            int selectedIndex = (int) selected.x + (int) selected.y * width;
            BreadCrumb selectedBreadCrumb = tiles[selectedIndex];
            // Only a double tap on an anchor removes its route; double taps on other cells are
            // ignored.
            if (selectedBreadCrumb != null && selectedBreadCrumb.anchor) {
                removeChain(selectedBreadCrumb);
                // touchUp saved before this tap came: save again without the route.
                touchUp((int) x, (int) y, 0, button);
            }
        }
        return false;
    }

    //Remove the following and preceded links in the chain
    public void removeChain(BreadCrumb b) {
        if (b == null)
            return;

        // Each link is cut on the far side before recursing, so the neighbour does not walk back
        // into this node. The whole route is removed in both directions, and anchors keep their
        // cells.
        if (b.next != null) {
            b.next.prev = null;
            removeChain(b.next);
            b.next = null;
        }

        if (b.prev != null) {
            b.prev.next = null;
            removeChain(b.prev);
            b.prev = null;
        }

        if (!b.anchor)
            tiles[b.index] = null;
    }

    /**
     * Enters pan mode and drops any drag, unless the screen is closing or the game is over. It
     * reports the press as handled in every case.
     */
    @Override
    public boolean longPress(float x, float y) {
        if (exitScreen)
            return true;
        //Do panning mode
        if (gameOver)
            return true;

        panMode = true;
        activeBreadCrumb = null;

        panStart.set(x, y);
        initialPosition.set(camera.position);

        panDelay = 0.2f;

        // A yoyo shake of 4 * zoom units and a 50 ms vibration signal pan mode, while panDelay
        // holds off finger tracking for 0.2 seconds.
        Tween.to(camera, OrthographicCameraAccessor.POSITION_XY, 0.01f).target(camera.position.x + camera.zoom * 4, camera.position.y + camera.zoom * 4).repeatYoyo(50, 0).ease(TweenEquations.easeNone).start(MyGdxGame.tweenMgr);
        Gdx.input.vibrate(50);

        return true;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float x2, float y2) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        // Spreading the fingers lowers zoom: base 1 with fingers going from 200 to 400 apart gives
        // 0.5. Clamped to [0.2, maxZoom].
        float newScale = Math.max(0.2f, Math.min(initialScale * (initialDistance / distance), maxZoom));
        camera.zoom = newScale;
        camera.update();

        return true;
    }

    @Override
    public boolean pinch(Vector2 startFirst, Vector2 startSecond, Vector2 pointFirst, Vector2 pointSecond) {
        //move map based on center
        double xVelocity = ((startFirst.x - pointFirst.x) + (startSecond.x - pointSecond.x)) / 2.0;
        double yVelocity = ((startFirst.y - pointFirst.y) + (startSecond.y - pointSecond.y)) / 2.0;
        // The camera moves by the average displacement of both fingers times the zoom, opposite to
        // the fingers so the board follows them, with y inverted because screen y grows downward.
        // Both fingers moving 20 pixels left at zoom 1.5 move the camera 30 units right.
        camera.position.x = (float) (initialPosition.x + xVelocity * camera.zoom);
        camera.position.y = (float) (initialPosition.y - yVelocity * camera.zoom);

        return true;
    }

    public boolean adjacentTile(int x1, int y1, int x2, int y2) {
        return true;
    }

    @Override
    public void pinchStop() {
    }

    /**
     * Keyboard movement is polled in update, so key events are not consumed here.
     */
    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }
}
