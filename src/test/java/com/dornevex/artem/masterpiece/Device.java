package com.dornevex.artem.masterpiece;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.InputDevice;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.dornevex.artem.masterpiece.screens.GameScreen;
import com.dornevex.artem.masterpiece.screens.LevelSelectScreen;
import com.dornevex.artem.masterpiece.screens.MainScreen;
import com.dornevex.artem.masterpiece.screens.ModalScreen;
import com.dornevex.artem.masterpiece.ui.CatButton;
import com.dornevex.artem.masterpiece.ui.LevelButton;
import com.dornevex.artem.masterpiece.ui.ModalButton;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Test-side stand-in for the device: builds AndroidLauncher under Robolectric, hands libGDX's
 * renderer its surface and then one frame at a time on Robolectric's clock, and delivers touches
 * and keys to the libGDX view. Positions are in the game's 720-wide HUD units, y up.
 */
public class Device {
    public static final int WIDTH = 720, HEIGHT = 1280;
    public final AndroidLauncher launcher;
    final AndroidGraphics graphics;
    final View view;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : method.getReturnType() == int.class ? 0 : null);
    private long downTime;

    /** Starts the app, as the launcher icon would, and gives it its surface. */
    public Device() throws Exception {
        Field loaded = Assets.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        MyGdxGame.audioManager = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        view = graphics.getView();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        Assets.manager.finishLoading();
    }

    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        graphics.onDrawFrame(gl);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    public void seconds(float seconds) {
        frames(Math.round(seconds / 0.016f));
    }

    public List<GameScreen> screens() {
        return MyGdxGame.manager.screens;
    }

    public GameScreen top() {
        return screens().get(screens().size() - 1);
    }

    /** Runs frames until the top screen is of the given type; fails after ten seconds of frames. */
    public <T extends GameScreen> T until(Class<T> type) {
        for (int i = 0; i < 625 && !type.isInstance(top()); i++) frame();
        if (!type.isInstance(top())) throw new AssertionError("no " + type.getSimpleName() + " but " + screens());
        return type.cast(top());
    }

    public void touchDown(float x, float y) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    public void touchMove(float x, float y) {
        touch(MotionEvent.ACTION_MOVE, x, y);
    }

    public void touchUp(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, HEIGHT - y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        frame();
    }

    public void tap(float x, float y) {
        touchDown(x, y);
        touchUp(x, y);
    }

    /** Drags through the given points (x0, y0, x1, y1, ...), a frame each, then lets go. */
    public void drag(float... xy) {
        touchDown(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) touchMove(xy[i], xy[i + 1]);
        touchUp(xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** Screen position of a board cell's centre; cells count from the bottom-left, as the board's tiles do. */
    public static Vector3 cell(GameBoard board, int x, int y) {
        return board.camera.project(new Vector3(x * board.tileWidth + board.tileWidth / 2, y * board.tileHeight + board.tileHeight / 2, 0));
    }

    /** Draws with one finger through the given cells (x0, y0, x1, y1, ...) of the board. */
    public void route(GameBoard board, int... cells) {
        float[] xy = new float[cells.length];
        for (int i = 0; i < cells.length; i += 2) {
            Vector3 at = cell(board, cells[i], cells[i + 1]);
            xy[i] = at.x;
            xy[i + 1] = at.y;
        }
        drag(xy);
    }

    /** Reads a field that the game keeps to itself. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Presses and releases a key, a frame each. */
    public void key(int keyCode) {
        hold(keyCode, 1);
    }

    /** Taps the point at fractions (fx, fy) of a rectangle drawn with the given camera (null: HUD units). */
    public void tap(OrthographicCamera camera, Rectangle r, float fx, float fy) {
        Vector3 at = new Vector3(r.x + r.width * fx, r.y + r.height * fy, 0);
        if (camera != null) camera.project(at);
        tap(at.x, at.y);
    }

    /** On the level select: swipes to the given card (0-based) and taps its painting at fractions (fx, fy). */
    @SuppressWarnings("unchecked")
    public LevelButton card(int card, float fx, float fy) throws ReflectiveOperationException {
        LevelSelectScreen select = (LevelSelectScreen) top();
        OrthographicCamera camera = (OrthographicCamera) field(select, "camera");
        while (camera.position.x < 110 + card * 500) {
            float[] xy = new float[44];
            for (int i = 0; i < 44; i++) xy[i] = i % 2 == 0 ? Math.max(100, 650 - 25 * i) : 150;
            drag(xy);
            seconds(1);
        }
        LevelButton button = ((Array<LevelButton>) field(select, "buttons")).get(card);
        tap(camera, button.paintingRect, fx, fy);
        return button;
    }

    /** From the main menu or a level select: opens the category, closes a welcome box, picks the card's section and plays it. */
    @SuppressWarnings("unchecked")
    public GameBoard play(int cat, int card, float fx, float fy) throws ReflectiveOperationException {
        if (top() instanceof MainScreen) tap(null, ((Array<CatButton>) field(top(), "buttons")).get(cat).bounds, .5f, .5f);
        seconds(1);
        if (top() instanceof ModalScreen) tap(null, ((Array<ModalButton>) field(top(), "buttons")).get(0).bounds, .5f, .5f);
        seconds(1);
        OrthographicCamera camera = (OrthographicCamera) field(top(), "camera");
        tap(camera, ((ModalButton) field(card(card, fx, fy), "playButton")).bounds, .5f, .5f);
        return until(GameBoard.class);
    }

    /** Two fingers: the first goes from (x0, y0) to (x2, y2), the second from (x1, y1) to (x3, y3), in steps, a frame each. */
    public void pinch(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, int steps) {
        touchDown(x0, y0);
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x0, y0, x1, y1);
        for (int i = 1; i <= steps; i++) {
            float t = i / (float) steps;
            fingers(MotionEvent.ACTION_MOVE, x0 + (x2 - x0) * t, y0 + (y2 - y0) * t, x1 + (x3 - x1) * t, y1 + (y3 - y1) * t);
        }
        fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x2, y2, x3, y3);
        touchUp(x2, y2);
    }

    private void fingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = HEIGHT - (i == 0 ? y0 : y1);
            coords[i].pressure = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        frame();
    }

    /** Turns the mouse wheel by the given notches (positive: away from the user) at (x, y), then a frame. */
    public void wheel(float x, float y, float notches) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = HEIGHT - y;
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, notches);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        view.dispatchGenericMotionEvent(event);
        event.recycle();
        frame();
    }

    /** Holds a key down for the given frames, then lets it go and runs a frame. */
    public void hold(int keyCode, int frames) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frames(frames);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /** Lets libGDX's Timer thread post every task now due on Robolectric's clock, then runs a frame. */
    public void timers() throws InterruptedException {
        Timer.Task mark = Timer.post(new Timer.Task() {
            @Override
            public void run() {
            }
        });
        for (int i = 0; i < 400 && mark.isScheduled(); i++) Thread.sleep(5);
        frame();
    }
}
