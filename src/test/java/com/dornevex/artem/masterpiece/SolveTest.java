/*
 * Solves levels through touch routes and checks what finishing does: a chime, the camera fitting
 * the board, the CompleteScreen overlay with its Next and Back buttons, the completed card and the
 * saved thumbnail. watchTextures wraps GL20 in a proxy that copies each uploaded texture's pixels
 * under the bound texture handle, so thumbnails can be read pixel by pixel. It must be installed
 * before the board's textures are created. Routes are strings of digit pairs, x then y, separated
 * by spaces.
 */
package com.dornevex.artem.masterpiece;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dornevex.artem.masterpiece.screens.LevelSelectScreen;
import com.dornevex.artem.masterpiece.screens.MainScreen;
import com.dornevex.artem.masterpiece.ui.CompleteScreen;
import com.dornevex.artem.masterpiece.ui.LevelButton;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolveTest {
    /**
     * Each string holds space-separated routes, each a run of x,y digit pairs.
     */
    static final String[] SOL = {"020100 10111222 2120", "0212111020 2221 0100",
            "0102030414243444 132333 434241 12222120 323130 001011 40"};
    static final Map<Integer, byte[]> uploads = new HashMap<>();
    /**
     * Handle from the latest glBindTexture call; the next glTexImage2D upload is stored under it.
     */
    static int bound;

    static int[] cells(String route) {
        int[] c = new int[route.length()];
        for (int i = 0; i < c.length; i++) c[i] = route.charAt(i) - '0';
        return c;
    }

    static void solve(Device d, GameBoard b, String routes) {
        // Single-cell entries, two digits long, are skipped because they draw nothing.
        for (String r : routes.split(" ")) if (r.length() > 2) d.route(b, cells(r));
    }

    static void watchTextures() {
        GL20 gl = Gdx.gl20;
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (p, m, a) -> {
            // Argument 1 of glBindTexture is the texture handle; argument 8 of glTexImage2D is the
            // pixel buffer, which is null when no data is sent.
            if (m.getName().equals("glBindTexture")) bound = (int) a[1];
            if (m.getName().equals("glTexImage2D") && a[8] != null) {
                // duplicate() reads through its own position, so the buffer the real call reads is
                // not advanced.
                ByteBuffer data = ((ByteBuffer) a[8]).duplicate();
                uploads.put(bound, new byte[data.remaining()]);
                data.get(uploads.get(bound));
            }
            return m.invoke(gl, a);
        });
    }

    static int pixel(LevelInfo level, int x, int y) {
        // Four bytes per pixel, with rows counted from the far end: on a 3 x 3 level, cell (1,0)
        // starts at byte ((3 - 1 - 0) * 3 + 1) * 4 = 28.
        return ByteBuffer.wrap(uploads.get(level.thumbNail.getTextureObjectHandle()), ((level.height - 1 - y) * level.width + x) * 4, 4).getInt();
    }

    static void assertThumbnail(LevelInfo level, String routes) {
        BreadCrumb[] anchors = level.getVirginTiles();
        for (String r : routes.split(" ")) {
            int[] c = cells(r);
            for (int i = 0; i < c.length; i += 2)
                assertEquals(r, Color.rgba8888(anchors[c[0] + c[1] * level.width].color), pixel(level, c[i], c[i + 1]));
        }
    }

    static List<?> chimes() throws Exception {
        // Reads the played-sounds list of Robolectric's SoundPool shadow behind the chime sound.
        return (List<?>) Device.field(shadowOf((SoundPool) Device.field(Assets.chimesSound, "soundPool")), "playedSounds");
    }

    // J7: the last move chimes, fits the view, shows the overlay; Next, BACK, completed card and thumbnail.
    @Test
    public void solvingEndsTheLevelAndMovesOn() throws Exception {
        Device d = new Device();
        watchTextures();
        d.until(MainScreen.class);
        GameBoard b = d.play(0, 0, .5f, .5f);
        String[] routes = SOL[0].split(" ");
        d.route(b, cells(routes[0]));
        d.route(b, cells(routes[1]));
        assertTrue(chimes().isEmpty());
        d.route(b, cells(routes[2]));
        // Only the route that completes the board plays the chime.
        assertEquals(1, chimes().size());

        d.seconds(3);
        // After three seconds the zoom is (3 * 64 + 30) / 720, about 0.308, and the camera is
        // centred at 96, half of 3 * 64.
        assertEquals((3 * 64 + 30) / 720f, b.camera.zoom, 1e-4f);
        assertEquals(new Vector3(96, 96, 0), b.camera.position);
        Rectangle next = (Rectangle) Device.field(b.completeScreen, "nextButton");
        d.tap(null, next, .5f, .5f);
        // The first tap on Next leaves the same board on top; after another 1.1 s the overlay text
        // is set and a second tap loads level 2.
        assertSame(b, d.top());
        d.seconds(1.1f);
        assertEquals("Completed!\nFirst Light\n" + Assets.formatTime(b.info.timeTaken), Device.field(b.completeScreen, "text"));
        d.tap(null, next, .5f, .5f);
        assertEquals(2, ((GameBoard) d.top()).info.level);

        d.key(KeyEvent.KEYCODE_BACK);
        LevelSelectScreen s = (LevelSelectScreen) d.top();
        assertEquals(860, ((OrthographicCamera) Device.field(s, "camera")).position.x, 1e-3f);
        assertTrue(((LevelButton) ((Array<?>) Device.field(s, "buttons")).get(0)).isComplete());
        assertEquals(1, Assets.completedCounts(0));
        assertThumbnail(b.info, SOL[0]);
    }

    // completed/gameDone and createThumbnail: a full board with an open route is not done; saved progress shows.
    @Test
    public void levelIsDoneOnlyWhenEveryRouteIsJoined() throws Exception {
        Device d = new Device();
        watchTextures();
        d.until(MainScreen.class);
        GameBoard b = d.play(0, 0, .5f, .5f);
        solve(d, b, "020100 2120 101112");
        // The route from (1,0) stops at (1,2) without reaching (2,2), so the game is not over,
        // neither route counts as completed and no chime plays.
        assertFalse(b.gameOver || b.completed(b.tiles[1]) || b.completed(b.tiles[8]));
        assertTrue(chimes().isEmpty());
        d.key(KeyEvent.KEYCODE_BACK);
        assertFalse(b.info.completed);
        assertThumbnail(b.info, "020100 2120");
        // Cells 1, 4, 7 and 8, read as x = cell % 3 and y = cell / 3, are expected to read 0 in
        // the thumbnail.
        for (int cell : new int[]{1, 4, 7, 8}) assertEquals(0, pixel(b.info, cell % 3, cell / 3));

        b = d.play(0, 0, .5f, .5f);
        // Reopening restores the saved routes, and the single step from (1,2) to (2,2) joins the
        // last route and ends the level.
        d.route(b, 1, 2, 2, 2);
        assertTrue(b.gameOver && b.info.completed);
        assertEquals(1, chimes().size());
        d.key(KeyEvent.KEYCODE_BACK);
        assertThumbnail(b.info, SOL[0]);
    }

    // CompleteScreen: section text, Back, and Assets.getNext with locks deciding the Next button.
    @Test
    public void overlayNamesTheSectionAndOffersOnlyUnlockedNext() throws Exception {
        Device d = new Device();
        d.until(MainScreen.class);
        GameBoard b = d.play(2, 0, .75f, .25f);
        solve(d, b, "04 142434 44 031323 3343 021222 3242414030 01001020 112131");
        d.seconds(4.1f);
        // For a section, the text holds the section label and the painting name, and Next offers
        // the following section, levelInfos.get(2).get(1).get(0).
        assertEquals("Completed!\nSection 1 x 0\nBlue Harbour\n" + Assets.formatTime(b.info.timeTaken), Device.field(b.completeScreen, "text"));
        assertSame(Assets.levelInfos.get(2).get(1).get(0), Device.field(b.completeScreen, "nextLevel"));
        d.tap(null, (Rectangle) Device.field(b.completeScreen, "backButton"), .5f, .5f);
        assertTrue(d.top() instanceof LevelSelectScreen);

        IntMap<Array<LevelInfo>> gallery = Assets.levelInfos.get(1);
        for (int level = 1; level <= 4; level++) gallery.get(level).get(0).completed = true;
        LevelInfo four = gallery.get(4).get(0), five = gallery.get(5).get(0);
        assertSame(five, Assets.getNext(four));
        // getNext already returns level 5, but while level 5 is locked CompleteScreen makes no
        // Next button; unlockLevel makes one appear.
        assertNull(Device.field(new CompleteScreen(b, four), "nextButton"));
        Assets.unlockLevel(1, 5, 0, 0);
        CompleteScreen unlocked = new CompleteScreen(b, four);
        assertSame(five, Device.field(unlocked, "nextLevel"));
        assertNotNull(Device.field(unlocked, "nextButton"));
        five.completed = gallery.get(6).get(0).completed = true;
        // With levels 5 and 6 completed as well, getNext from level 4 finds nothing and returns
        // null.
        assertNull(Assets.getNext(four));
    }
}
