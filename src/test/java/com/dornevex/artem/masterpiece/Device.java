package com.dornevex.artem.masterpiece;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector3;
import com.dornevex.artem.masterpiece.screens.GameScreen;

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
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frame();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }
}
