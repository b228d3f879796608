/*
 * Checks the main menu, level select, settings overlay and landscape layout through simulated
 * taps, drags and keys. start() writes saved progress into shared preferences before launch. It
 * then swaps Assets.layout for one that records each string measured, so sees() can check what a
 * frame draws and in what order. Card camera positions step 500 units per card from 360, and the
 * slider handle moves 114 units per card.
 */
package com.dornevex.artem.masterpiece;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dornevex.artem.masterpiece.screens.*;
import com.dornevex.artem.masterpiece.ui.LevelButton;
import com.dornevex.artem.masterpiece.ui.ModalButton;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * Strings the shared layout measured, with back-to-back repeats merged; sees() clears it.
     */
    static final List<String> seen = new ArrayList<>();

    /**
     * Saves come as key/value pairs and are committed before the Device starts, so loading reads
     * them. The layout is swapped only once the menu is up.
     */
    static Device start(String... saves) throws Exception {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences(Assets.LevelSaveString, 0).edit();
        for (int i = 0; i < saves.length; i += 2) e.putString(saves[i], saves[i + 1]);
        e.commit();
        Device d = new Device();
        d.until(MainScreen.class);
        Assets.layout = new GlyphLayout() {
            @Override
            public void setText(BitmapFont f, CharSequence s, int a, int b, Color c, float w, int h, boolean wrap, String t) {
                // A string measured several times in a row is kept once, so a drawn sequence can
                // be matched in order.
                if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s.toString())) seen.add(s.toString());
                super.setText(f, s, a, b, c, w, h, wrap, t);
            }
        };
        return d;
    }

    static void sees(Device d, String... run) {
        seen.clear();
        d.frame();
        // Passes when the expected run appears in seen as one unbroken, ordered stretch.
        assertTrue(seen.toString(), Collections.indexOfSubList(seen, Arrays.asList(run)) >= 0);
    }

    @SuppressWarnings("unchecked")
    static <T> T f(Object owner, String name) throws Exception {
        return (T) Device.field(owner, name);
    }

    static void tap(Device d, GameScreen modal, int button) throws Exception {
        d.seconds(1);
        d.tap(f(modal, "hudCamera"), ((Array<ModalButton>) f(modal, "buttons")).get(button).bounds, .5f, .5f);
        d.seconds(1);
    }

    static void slowDrag(Device d, float x0, float y, float x1) {
        d.touchDown(x0, y);
        // Twenty small moves, then 0.3 s held still before release so no fling carries on; 1.5 s
        // then covers the snap.
        for (int i = 1; i <= 20; i++) d.touchMove(x0 + (x1 - x0) * i / 20, y);
        d.seconds(0.3f);
        d.touchUp(x1, y);
        d.seconds(1.5f);
    }

    @Test // J2: categories with names and counts; gear opens settings over the menu; a category opens its level select
    public void mainMenu() throws Exception {
        // One saved Gallery painting marked complete gives "1 of 6 completed".
        Device d = start("Green Door-0-0", "|42|complete");
        sees(d, "Masterpiece", "Beginner", "0 of 6 completed", "Gallery", "1 of 6 completed", "Masters", "0 of 3 completed");
        d.tap(45, 1225);
        assertTrue(d.top() instanceof SettingsScreen && d.screens().get(0) instanceof MainScreen);
        d.seconds(1);
        d.tap(360, 20);
        d.until(MainScreen.class);
        d.tap(360, 416);
        // The level select replaces the menu, so it is the only screen.
        assertEquals(1, d.screens().size());
        assertEquals(1, (int) f(d.top(), "cat"));
        sees(d, "Gallery", "1 of 6 completed");
    }

    @Test // J3: opens on the first unfinished painting, release snaps to the nearest, reopens on the played one, BACK to menu
    public void levelSelect() throws Exception {
        Device d = start("Green Door-0-0", "|42|complete", "Night Sky-0-0", "|42|complete");
        d.tap(360, 416);
        d.seconds(1);
        LevelSelectScreen ls = (LevelSelectScreen) d.top();
        OrthographicCamera cam = f(ls, "camera");
        Rectangle handle = f(ls, "sliderHandle");
        // Two Gallery paintings are done, so it opens on card 2: 360 + 2 * 500 = 1360, with the
        // handle at 278.
        assertEquals(1360, cam.position.x, 0.1);
        assertEquals(278, handle.x, 0.1);
        slowDrag(d, 620, 800, 220);
        // A 400-unit drag left snaps to the next card, 1860, and the handle moves 114 to 392.
        assertEquals(1860, cam.position.x, 0.1);
        assertEquals(392, handle.x, 0.1);
        LevelButton card = ((Array<LevelButton>) f(ls, "buttons")).get(3);
        d.tap(cam, card.paintingRect, .5f, .5f);
        d.tap(cam, ((ModalButton) f(card, "playButton")).bounds, .5f, .5f);
        assertSame(card.selectedSection, ((GameBoard) d.top()).info);
        d.seconds(1);
        d.tap(45, 45);
        ls = (LevelSelectScreen) d.top();
        d.frame();
        // Back from the board, the level select reopens on the card just played, not on the first
        // unfinished one.
        assertEquals(1860, ((OrthographicCamera) f(ls, "camera")).position.x, 0.1);
        d.key(KeyEvent.KEYCODE_BACK);
        assertTrue(d.screens().size() == 1 && d.top() instanceof MainScreen);
    }

    @Test // J3 rules: welcome box and Close; drags snap, one from the title too; fling clamps; gear, ESC and back button
    public void levelSelectRules() throws Exception {
        Device d = start();
        d.tap(360, 586);
        GameScreen welcome = d.top();
        // With no saves, Beginner opens with the welcome box and its Close button over the level
        // select.
        sees(d, Assets.strings.get("welcome"), "Close");
        tap(d, welcome, 0);
        LevelSelectScreen ls = (LevelSelectScreen) d.top();
        assertEquals(1, d.screens().size());
        OrthographicCamera cam = f(ls, "camera");
        slowDrag(d, 500, 800, 200);
        // A 300-unit drag left snaps from 360 to the next card, 860.
        assertEquals(860, cam.position.x, 0.1);
        // A drag along the title row at y 1225 moves the cards too, snapping back to 360.
        slowDrag(d, 190, 1225, 590);
        assertEquals(360, cam.position.x, 0.1);
        d.drag(700, 800, 500, 800, 300, 800, 100, 800);
        d.seconds(3);
        // A quick drag flings, and the fling stops at the last card, 360 + 5 * 500 = 2860, with
        // the handle at 278 + 3 * 114 = 620.
        assertEquals(2860, cam.position.x, 0.1);
        assertEquals(620, ((Rectangle) f(ls, "sliderHandle")).x, 0.1);
        slowDrag(d, 200, 800, 500);
        assertEquals(2360, cam.position.x, 0.1);
        d.tap(45, 1225);
        assertTrue(d.top() instanceof SettingsScreen && d.screens().get(0) == ls);
        d.seconds(1);
        d.tap(360, 20);
        d.seconds(1);
        d.key(KeyEvent.KEYCODE_ESCAPE);
        assertTrue(d.top() instanceof MainScreen);
        Assets.levelInfos.get(0).get(1).get(0).completed = true;
        // With a Beginner painting marked complete, the category opens with no welcome box.
        d.tap(360, 586);
        d.seconds(1);
        assertEquals(1, d.screens().size());
        d.tap(45, 45);
        assertTrue(d.screens().size() == 1 && d.top() instanceof MainScreen);
    }

    @Test // J2 rules: the menu measures its own title, whatever the shared layout held before
    public void menuScaleIgnoresAnEarlierMeasure() throws Exception {
        start();
        // The shared layout is left holding a ten-line text; a new menu must measure its own title
        // and keep largeFont at scale 1.
        Assets.layout.setText(Assets.font, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        new MainScreen();
        assertEquals(1, Assets.largeFont.getScaleX(), 0);
    }

    @Test // J3, J9 rules: on a landscape screen the level select, a modal and settings keep the screen's aspect
    public void landscapeKeepsTheAspect() throws Exception {
        Device d = start();
        // The surface turns to 1280 by 720, using Device's GL proxy again.
        d.graphics.onSurfaceChanged(f(d, "gl"), 1280, 720);
        for (GameScreen s : new GameScreen[]{new LevelSelectScreen(1, 0), new SettingsScreen(), new ModalScreen("x")}) {
            OrthographicCamera c = f(s, "hudCamera");
            assertEquals(1280 / 720f, c.viewportWidth / c.viewportHeight, 1e-4);
        }
    }
}
