/*
 * Plays the first six boards of category 0 through Device and checks the tutorial on each. The
 * pointer must trace a known solution and stop once that route is drawn, and the pinch hint must
 * end once the board is zoomed. path and reversed turn pointer motion into strings of two-digit
 * cells so they can be compared with SolveTest.SOL.
 */
package com.dornevex.artem.masterpiece;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.dornevex.artem.masterpiece.screens.MainScreen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    /**
     * Samples the pointer once per frame for up to 400 frames, keying each sample as rounded x
     * then rounded y, so (2.4, 3.6) gives "24". A repeat of the last cell is skipped. The route
     * ends at the first key that is not one horizontal or vertical step away: "2434" is kept, but
     * a jump from "34" to "12" (distance 2 + 2) stops it. Each key is assumed to be two
     * characters.
     */
    static String path(Device d, Vector2 pointer) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 400; i++, d.frame()) {
            String cell = "" + Math.round(pointer.x) + Math.round(pointer.y);
            int n = cells.length();
            if (n > 0 && cells.substring(n - 2).equals(cell)) continue;
            if (n > 0 && Math.abs(cell.charAt(0) - cells.charAt(n - 2)) + Math.abs(cell.charAt(1) - cells.charAt(n - 1)) != 1) break;
            cells.append(cell);
        }
        return cells.toString();
    }

    /**
     * Reverses the order of the two-character cells, so "2434" becomes "3424".
     */
    static String reversed(String route) {
        StringBuilder r = new StringBuilder();
        for (int i = route.length() - 2; i >= 0; i -= 2) r.append(route, i, i + 2);
        return r.toString();
    }

    // J8: tips with close box on levels 1-6; pointers follow a real route and stop once joined; level 5 pinch.
    @Test
    public void beginnerBoardsTeachTheirFirstMoves() throws Exception {
        Device d = new Device();
        d.until(MainScreen.class);
        for (int card = 0; card < 6; card++) {
            GameBoard b = d.play(0, card, .5f, .5f);
            Tutorial t = b.tutorial;
            assertFalse(t.tip.isEmpty());
            if (card < 3) {
                String path = path(d, t.pointer1);
                assertTrue(path, Arrays.asList(SolveTest.SOL[card].split(" ")).contains(path)
                        || Arrays.asList(SolveTest.SOL[card].split(" ")).contains(reversed(path)));
                int[] cells = SolveTest.cells(path);
                // Drawing all but the last two values leaves the route unjoined, so the tutorial
                // must still be active.
                d.route(b, Arrays.copyOf(cells, cells.length - 2));
                d.frames(2);
                assertTrue(t.active);
                // The last four values complete the route, after which the tutorial turns off and
                // no tween targets the pointer.
                d.route(b, Arrays.copyOfRange(cells, cells.length - 4, cells.length));
                d.frames(2);
                assertFalse(t.active || MyGdxGame.tweenMgr.containsTarget(t.pointer1));
            }
            if (card == 4) {
                // The hint pointers animate apart, so after one second their gap must have grown
                // by more than one unit.
                float gap = t.pointer1.dst(t.pointer2);
                d.seconds(1);
                assertTrue(t.active && t.pointer1.dst(t.pointer2) > gap + 1);
                d.pinch(300, 640, 420, 640, 200, 640, 520, 640, 1);
                d.frame();
                assertTrue(b.camera.zoom < b.maxZoom);
                assertFalse(t.active || MyGdxGame.tweenMgr.containsTarget(t.pointer1) || MyGdxGame.tweenMgr.containsTarget(t.pointer2));
            }
            d.tap(null, t.closeRect, .5f, .5f);
            assertTrue(t.tip.isEmpty());
            // Back leaves the board so the next card starts from the level list.
            d.key(KeyEvent.KEYCODE_BACK);
        }
    }

    // Tutorial branches: no tip outside category 0, no pointer on level 4, a tap beside the close box keeps the tip.
    @Test
    public void onlyBeginnerBoardsHaveTips() throws Exception {
        Device d = new Device();
        d.until(MainScreen.class);
        GameBoard b = d.play(1, 0, .5f, .5f);
        assertTrue(b.tutorial.tip.isEmpty());
        d.key(KeyEvent.KEYCODE_BACK);
        d.key(KeyEvent.KEYCODE_BACK);
        b = d.play(0, 3, .5f, .5f);
        d.tap(b.tutorial.closeRect.x - 30, b.tutorial.closeRect.y + 25);
        assertFalse(b.tutorial.tip.isEmpty());
        assertFalse(b.tutorial.active);
    }
}
