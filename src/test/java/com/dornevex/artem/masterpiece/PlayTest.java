/*
 * Plays small boards through the device's touch routes and checks GameBoard's tile chains
 * directly. Each tile links to its prev and next, anchors begin routes, and undoStack and the save
 * preferences record each change. Routes are given as x,y cell pairs, and tiles are indexed x + y
 * * width, so on the three-wide board of category 0 cell (0,2) is tile 6 and (1,1) is tile 4. The
 * save written on touch-up is read back through LevelInfo.loadLevel, including after a fresh
 * Device.
 */
package com.dornevex.artem.masterpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.dornevex.artem.masterpiece.screens.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Waits for the main menu, then opens level 0 of the given category by tapping the middle of
     * its card.
     */
    static GameBoard open(Device d, int cat) throws Exception {
        d.until(MainScreen.class);
        return d.play(cat, 0, .5f, .5f);
    }

    static void undo(Device d) {
        // Screen point of the board's undo control.
        d.tap(650, 42);
    }

    /** J5: draw, cap, retract, refuse, join, cut, undo, clear; saved and shown again after reopening and a restart. */
    @Test
    public void playsBoardAndKeepsIt() throws Exception {
        Device d = new Device();
        GameBoard b = open(d, 0);
        d.route(b, 0, 2, 1, 2, 1, 1, 0, 1);
        // The route from tile 6 is expected to stop at three tiles, so the step into tile 3 is
        // refused and that cell stays empty.
        assertEquals(3, b.tiles[6].length());
        assertNull(b.tiles[3]);
        d.route(b, 0, 0, 0, 1);
        d.route(b, 1, 1, 0, 1);
        assertEquals(0, b.tiles[4].movesLeft);
        assertTrue(b.tiles[4].next == null && b.tiles[3].next == null);
        // Walking back from tile 4 over tile 7 retracts it, and going on to tile 3 joins this
        // route with the one drawn from tile 0.
        d.route(b, 1, 1, 1, 2, 0, 2, 0, 1);
        assertNull(b.tiles[7]);
        assertTrue(b.completed(b.tiles[6]) && b.tiles[0].prev == b.tiles[3]);
        d.route(b, 1, 0, 0, 0);
        assertNull(b.tiles[1].next);
        d.route(b, 1, 0, 1, 1, 1, 2, 2, 2);
        assertTrue(b.completed(b.tiles[1]));
        d.route(b, 0, 1, 1, 1);
        assertNull(b.tiles[0].prev);
        undo(d);
        assertTrue(b.completed(b.tiles[6]));
        d.seconds(2);
        Vector3 anchor = Device.cell(b, 0, 2);
        // Two taps on the anchor at (0,2) clear its whole route, including the joined part.
        d.tap(anchor.x, anchor.y);
        d.tap(anchor.x, anchor.y);
        assertTrue(b.tiles[3] == null && b.tiles[0].prev == null);
        d.tap(45, 42);
        // Pass 0 reopens the level on the same device; pass 1 starts a new Device, so the board
        // must come back from the saved preferences alone, with at least the two seconds played.
        for (int i = 0; i < 2; i++) {
            b = i == 0 ? d.play(0, 0, .5f, .5f) : open(new Device(), 0);
            assertTrue(b.completed(b.tiles[1]) && b.tiles[1].next == b.tiles[4]);
            assertTrue(b.tiles[3] == null && b.tiles[6].next == null);
            assertTrue(b.info.timeTaken >= 2);
        }
    }

    /** Rules: one cell per step (no jump across a row end), connectChain's refusals and half-route joins, breakChain, removeChain from the far anchor. */
    @Test
    public void stepsJoinsAndClears() throws Exception {
        Device d = new Device();
        GameBoard b = open(d, 1);
        // On the four-wide board of category 1, (0,2) is tile 8 and (3,1) is tile 7: neighbours by
        // index but at opposite row ends, so this step is refused, as is the two-column step to
        // (2,2).
        d.route(b, 0, 2, 3, 1);
        d.route(b, 0, 2, 2, 2);
        assertTrue(b.tiles[7] == null && b.tiles[8].next == null);
        // A tile cannot be connected to itself.
        assertFalse(b.connectChain(b.tiles[8], b.tiles[8]));
        d.route(b, 3, 0, 2, 0);
        assertTrue(b.tiles[3].next == null && b.tiles[2].prev == null);
        d.route(b, 3, 2, 3, 1);
        d.route(b, 3, 0, 3, 1);
        assertTrue(b.tiles[3].next == b.tiles[7] && b.tiles[7].next == b.tiles[11] && b.tiles[11].prev == b.tiles[7]);
        b.breakChain(b.tiles[7]);
        // breakChain empties tile 7 and leaves tile 11 as an anchor with no prev.
        assertTrue(b.tiles[7] == null && b.tiles[11].prev == null && b.tiles[11].anchor);
        d.route(b, 0, 0, 1, 0, 2, 0);
        Vector3 far = Device.cell(b, 2, 0);
        d.tap(far.x, far.y);
        // Two taps on the far end at (2,0) also remove the route, so removal works from either
        // anchor.
        d.tap(far.x, far.y);
        assertTrue(b.tiles[1] == null && b.tiles[0].next == null && b.tiles[2].prev == null);
    }

    /** Rules: UndoAction keeps a same-length change, each undo reverts one step once, a join's undo restores both halves. */
    @Test
    public void undoRevertsEachStepOnce() throws Exception {
        Device d = new Device();
        GameBoard b = open(d, 0);
        d.route(b, 0, 2, 0, 1, 0, 0);
        d.route(b, 0, 1, 1, 1);
        undo(d);
        // The first undo removes only the last step onto tile 4; the second removes the earlier
        // route and leaves undoStack empty.
        assertTrue(b.tiles[4] == null && b.tiles[0].prev == b.tiles[3]);
        undo(d);
        assertTrue(b.tiles[3] == null && b.tiles[6].next == null && b.undoStack.isEmpty());
        d.route(b, 0, 0, 0, 1);
        d.route(b, 0, 2, 0, 1);
        assertTrue(b.completed(b.tiles[0]));
        undo(d);
        // Undoing the join restores both halves as they were: tile 0's route through tile 3, and
        // tile 6 with no next.
        assertTrue(b.tiles[0].next == b.tiles[3] && b.tiles[3].next == null && b.tiles[6].next == null);
    }

    /** Rules: the save string touchUp writes and LevelInfo.loadLevel reads back, "complete", and a broken save. */
    @Test
    public void saveStringRoundTrip() throws Exception {
        Device d = new Device();
        GameBoard b = open(d, 0);
        d.route(b, 0, 2, 0, 1, 0, 0);
        d.route(b, 1, 0, 1, 1);
        String saved = b.prefs.getString(b.info.saveName);
        // The seventh field, index 6 after splitting on "|", holds the time taken, which is
        // compared below with info.timeTaken.
        assertTrue(saved, saved.matches("0\\|1,4\\|2\\|5\\|6,3,0\\|8\\|\\d+\\|"));
        LevelInfo info = b.info;
        info.loadLevel();
        assertSame(info.tiles[0], info.tiles[6].next.next);
        assertSame(info.tiles[1].color, info.tiles[4].color);
        assertEquals(1, info.tiles[3].movesLeft);
        assertEquals(Integer.parseInt(saved.split("\\|")[6]), info.timeTaken, 0);
        // Replacing the trailing time with "42|complete" marks the level complete with 42 s on the
        // next load.
        b.prefs.putString(info.saveName, saved.replaceAll("\\d+\\|$", "42|complete")).flush();
        info.loadLevel();
        assertTrue(info.completed && info.timeTaken == 42);
        b.prefs.putString(info.saveName, "4,3|5|").flush();
        info.loadLevel();
        // A save that does not follow this layout leaves the level not attempted and restores no
        // chain.
        assertTrue(!info.attempted && info.tiles[3] == null && info.tiles[6].next == null);
    }
}
