/*
 * Checks camera zoom and pan on an open board by feeding simulated gestures through Device and
 * reading the board's camera. It uses pinches, wheel notches, a long press then drag, and held
 * keys. Most expected positions scale with maxZoom, because at that zoom one screen unit covers
 * maxZoom world units. Timer-driven long presses need timers() after the wait so the pan flag can
 * flip.
 */
package com.dornevex.artem.masterpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /** J6: pinch and wheel zoom within 0.2..maxZoom, long press then drag pans, arrows and WASD pan, the camera stays over the board. */
    @Test
    public void zoomsAndPans() throws Exception {
        Device d = new Device();
        GameBoard b = PlayTest.open(d, 1);
        float max = b.maxZoom;
        d.pinch(300, 640, 420, 640, 250, 640, 470, 640, 4);
        // The fingers spread from 120 to 220 units apart, so zoom shrinks by the same ratio: max *
        // 120 / 220.
        assertEquals(max * 120 / 220, b.camera.zoom, 1e-4);
        d.pinch(300, 640, 420, 640, 100, 640, 620, 640, 4);
        // A spread out to 520 units apart asks for less than the floor, so zoom stops at 0.2.
        assertEquals(0.2f, b.camera.zoom, 0);
        d.pinch(100, 640, 620, 640, 300, 640, 420, 640, 4);
        // Closing the fingers from 520 to 120 units apart would multiply zoom by about 4.3, so it
        // is capped at maxZoom.
        assertEquals(max, b.camera.zoom, 0);
        d.wheel(360, 640, 1);
        // One notch away from the user zooms in by 0.3; the next notch would pass 0.2 and is
        // clamped there.
        assertEquals(max - 0.3f, b.camera.zoom, 1e-4);
        d.wheel(360, 640, 1);
        assertEquals(0.2f, b.camera.zoom, 0);
        d.wheel(360, 640, -1);
        d.wheel(360, 640, -1);
        // Two notches back from 0.2 would go past maxZoom and stop on it.
        assertEquals(max, b.camera.zoom, 0);

        Vector3 anchor = Device.cell(b, 0, 2);
        float x = b.camera.position.x;
        d.touchDown(anchor.x, anchor.y);
        d.seconds(1);
        d.timers();
        // One second of holding is not yet a long press; 1.2 s is, and the timer task must run
        // before panMode turns on.
        assertFalse(b.panMode);
        d.seconds(0.2f);
        d.timers();
        assertTrue(b.panMode);
        d.touchMove(anchor.x + 100, anchor.y);
        d.seconds(0.5f);
        // Dragging 100 screen units right moves the camera left by 100 * max world units.
        assertEquals(x - 100 * max, b.camera.position.x, 1);
        // While panning, the finger on the board starts no route.
        assertNull(b.tiles[8].next);
        d.touchMove(anchor.x + 600, anchor.y);
        d.touchUp(anchor.x + 600, anchor.y);
        // The extra 500 units would carry the view past the board's left edge, so x is clamped to
        // 0.
        assertEquals(0, b.camera.position.x, 0);

        d.hold(KeyEvent.KEYCODE_D, 5);
        // Five frames of D move 50 * max, which is 10 screen units per frame.
        assertEquals(50 * max, b.camera.position.x, 1e-3);
        d.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
        d.hold(KeyEvent.KEYCODE_DPAD_UP, 100);
        // A hundred frames push into the top-right bound, 256 by 192.
        assertTrue(b.camera.position.x == 256 && b.camera.position.y == 192);
        d.hold(KeyEvent.KEYCODE_A, 100);
        d.hold(KeyEvent.KEYCODE_S, 100);
        d.hold(KeyEvent.KEYCODE_W, 3);
        // A and S clamp to 0 on both axes, then three frames of W raise y by 30 * max.
        assertTrue(b.camera.position.x == 0 && Math.abs(b.camera.position.y - 30 * max) < 1e-3);
    }

    /** Rules: a second finger stops drawing and the pinch pans, clamped to the board; a drag within 1.1 s draws rather than pans. */
    @Test
    public void secondFingerPansAndEarlyDragDraws() throws Exception {
        Device d = new Device();
        GameBoard b = PlayTest.open(d, 1);
        Vector3 a = Device.cell(b, 0, 2), c = Device.cell(b, 1, 2);
        // Both fingers close in by the same distance, so their midpoint stays put: no pan. The
        // first finger crosses from cell (0, 2) into (1, 2), but the second finger has stopped
        // drawing.
        d.pinch(a.x, a.y, a.x + 400, a.y, c.x, c.y, a.x + 400 - (c.x - a.x), a.y, 3);
        assertTrue(b.tiles[8].next == null && b.camera.position.x == 128);
        d.pinch(600, 640, 600, 300, 0, 640, 0, 300, 3);
        // Both fingers move 600 units left with no change in spread, a pure pan clamped at x 256.
        assertEquals(256, b.camera.position.x, 0);
        // The camera moved, so the cells are projected again.
        a = Device.cell(b, 0, 2);
        c = Device.cell(b, 1, 2);
        d.touchDown(a.x, a.y);
        d.seconds(1);
        d.timers();
        d.touchMove(c.x, c.y);
        d.seconds(0.5f);
        d.timers();
        // The drag began after 1 s, inside the 1.1 s window, so it draws from tiles[8] to
        // tiles[9], and panMode stays off after more time passes.
        assertTrue(!b.panMode && b.completed(b.tiles[8]) && b.tiles[9].prev == b.tiles[8]);
        d.touchUp(c.x, c.y);
    }
}
