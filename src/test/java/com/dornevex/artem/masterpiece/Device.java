package com.dornevex.artem.masterpiece;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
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
