/*
 * Checks the settings panel by recording what gets drawn. record swaps the game's SpriteBatch and
 * font for subclasses that log each sized texture draw and the glyphs of each text, and frame
 * clears the log before rendering one frame. The panel is opened from the gear on the main menu,
 * level select and a board, and toggle positions are read from the screen by reflection. Settings
 * objects are also built directly to check that toggles read back through the shared preferences
 * file and set the music volume.
 */
package com.dornevex.artem.masterpiece;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.*;
import com.badlogic.gdx.math.Vector2;
import com.dornevex.artem.masterpiece.screens.*;
import com.dornevex.artem.masterpiece.ui.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Each entry is {texture or region, x, y, width} from one batch draw; height is not kept.
     */
    static List<Object[]> drawn = new ArrayList<>();
    static Set<String> texts = new HashSet<>();
    static final float NaN = Float.NaN;

    static void record() {
        MyGdxGame.THEGAME.batch = new SpriteBatch() {
            public void draw(TextureRegion r, float x, float y, float w, float h) { drawn.add(new Object[]{r, x, y, w}); super.draw(r, x, y, w, h); }
            public void draw(Texture t, float x, float y, float w, float h) { drawn.add(new Object[]{t, x, y, w}); super.draw(t, x, y, w, h); }
        };
        Assets.font = new BitmapFont(Gdx.files.internal("font/book30b.fnt")) {
            public void draw(Batch b, GlyphLayout l, float x, float y) {
                StringBuilder s = new StringBuilder();
                for (GlyphLayout.GlyphRun run : l.runs) for (Glyph g : run.glyphs) s.append((char) g.id);
                // Spaces are dropped here and from the expected strings, so texts compare
                // regardless of spacing.
                texts.add(s.toString().replace(" ", ""));
                super.draw(b, l, x, y);
            }
        };
    }

    static void frame(Device d) {
        drawn.clear();
        d.frame();
    }

    static boolean drew(Object what, float x, float y, float w) {
        for (Object[] o : drawn)
            if (o[0] == what && Math.abs((float) o[1] - x) < .5f && (y != y || Math.abs((float) o[2] - y) < .5f) && Math.abs((float) o[3] - w) < .5f) return true;
        return false;
    }

    static Vector2 pos(GameScreen s, String name) throws Exception {
        return (Vector2) Device.field(s, name);
    }

    static void tap(Device d, GameScreen s, String... buttons) throws Exception {
        for (String b : buttons) d.tap(pos(s, b).x, pos(s, b).y);
    }

    static void marks(Device d, TextureRegion... marks) throws Exception {
        frame(d);
        String[] at = {"soundsPos", "backgroundPos", "pathPos"};
        // Each mark is expected as an 80-wide draw whose corner is 40 left and 40 below the
        // toggle's stored position, so it is centred on that position.
        for (int i = 0; i < 3; i++) assertTrue(at[i], drew(marks[i], pos(d.top(), at[i]).x - 40, pos(d.top(), at[i]).y - 40, 80));
    }

    static SettingsScreen gear(Device d) {
        d.tap(45, 1225);
        d.seconds(.6f);
        return (SettingsScreen) d.top();
    }

    static LevelSelectScreen category(Device d) {
        d.tap(360, 420);
        LevelSelectScreen select = d.until(LevelSelectScreen.class);
        d.seconds(.5f);
        return select;
    }

    /** J9: the gear opens settings over menu, level select and board; toggles show, take effect, persist; panel closes. */
    @Test
    public void settingsThroughTheGame() throws Exception {
        Device d = new Device();
        d.until(MainScreen.class);
        // record has to run after the game is up because it replaces the batch and font the game
        // already holds; the new Device below needs it again.
        record();
        SettingsScreen panel = gear(d);
        marks(d, Assets.checkmark, Assets.checkmark, Assets.checkmark);
        for (String t : new String[]{MyGdxGame.resolver.getBuildDate(), MyGdxGame.resolver.getVersionString(),
                Assets.strings.get("musicAttribution"), Assets.strings.get("attribution")})
            assertTrue(t, texts.contains(t.replace(" ", "")));
        // Turning all three toggles off swaps the checkmarks for crosses, and after the panel
        // closes the menu music is at volume 0.
        tap(d, panel, "soundsPos", "backgroundPos", "pathPos");
        marks(d, Assets.cross, Assets.cross, Assets.cross);
        d.tap(360, 100);
        d.seconds(1.2f);
        assertTrue(d.top() instanceof MainScreen);
        assertEquals(0, MyGdxGame.audioManager.currentMusic.getVolume(), 0);

        LevelSelectScreen select = category(d);
        // Opening the panel and closing it with BACK must leave level select as the only screen
        // and hand input back to the same processor.
        InputProcessor below = Gdx.input.getInputProcessor();
        gear(d);
        d.key(KeyEvent.KEYCODE_BACK);
        d.seconds(.3f);
        assertEquals(Arrays.asList(select), d.screens());
        assertSame(below, Gdx.input.getInputProcessor());
        GameBoard board = d.play(1, 0, .5f, .5f);
        d.route(board, 0, 2, 1, 2);
        frame(d);
        // With the background off, a full-width filled draw at (0,0) replaces the background
        // image; with paths off, the tile at x 0 is drawn 64 wide and no 62-wide draw at x 1 is
        // made.
        assertTrue(drew(Assets.filled, 0, 0, 720) && !drew(Assets.background, 0, 0, 720));
        assertTrue(drew(Assets.filled, 0, NaN, 64) && !drew(Assets.filled, 1, NaN, 62));

        below = Gdx.input.getInputProcessor();
        tap(d, gear(d), "backgroundPos", "pathPos");
        d.key(KeyEvent.KEYCODE_ESCAPE);
        d.seconds(.3f);
        assertSame(below, Gdx.input.getInputProcessor());
        frame(d);
        // Once both are back on, the background image returns and the 62-wide draw at x 1 appears.
        assertTrue(drew(Assets.background, 0, 0, 720) && drew(Assets.filled, 1, NaN, 62));

        d = new Device();
        d.until(MainScreen.class);
        record();
        gear(d);
        // A new Device reads the saved choices: sounds are still off with music at 0, while
        // background and paths are on.
        marks(d, Assets.cross, Assets.checkmark, Assets.checkmark);
        assertEquals(0, MyGdxGame.audioManager.currentMusic.getVolume(), 0);
    }

    /** J9 rules: each toggle flips, reads back, persists in the shared preferences file and sets the music volume. */
    @Test
    public void togglesReadBackAndPersist() throws Exception {
        new Device();
        Settings s = new Settings();
        assertTrue(s.getPlaySounds() && s.getShowBackground() && s.getShowPaths());
        assertEquals(1, s.getMusicVolume(), 0);
        s.toggleSounds();
        s.toggleBackground();
        // A value written under the nag timer key between toggles must survive the later
        // togglePaths call.
        Assets.prefs.putLong(Assets.nagTimer, 5);
        Assets.prefs.flush();
        s.togglePaths();
        assertEquals(0, s.getMusicVolume(), 0);
        Settings again = new Settings();
        assertFalse(again.getPlaySounds() || again.getShowBackground() || again.getShowPaths());
        assertEquals(5, Assets.prefs.getLong(Assets.nagTimer));
        again.toggleSounds();
        again.togglePaths();
        again = new Settings();
        assertTrue(again.getPlaySounds() && again.getShowPaths() && !again.getShowBackground());
        assertEquals(1, again.getMusicVolume(), 0);
    }
}
