/*
 * Checks that the AudioManager plays the menu track on menus and one of five game tracks on a
 * board, fading between them. It also checks that solving plays the chimes at the music's volume.
 * The first test goes through the app frame by frame. The second drives a fresh AudioManager with
 * fixed update steps, so each expected volume can be worked from the step sizes.
 */
package com.dornevex.artem.masterpiece;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.KeyEvent;

import com.badlogic.gdx.audio.Music;
import com.dornevex.artem.masterpiece.screens.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    static List<Music> games() {
        // The game track is picked from these five; tests only check that it is among them.
        return Arrays.asList(Assets.music1, Assets.music3, Assets.music4, Assets.music5, Assets.music6);
    }

    /** J10: menu track on menus, a game track on a board, fading over each way; chimes at the music's volume on solving. */
    @Test
    public void musicFollowsTheScreens() throws Exception {
        Device d = new Device();
        d.until(MainScreen.class);
        AudioManager audio = MyGdxGame.audioManager;
        d.seconds(2);
        SettingsTest.category(d);
        assertTrue(audio.currentMusic == Assets.music2 && Assets.music2.isPlaying());
        assertEquals(1, Assets.music2.getVolume(), 0);
        GameBoard board = d.play(1, 0, .5f, .5f);
        d.seconds(.5f);
        // Half a second after the board opens, the menu track is still current but partly faded
        // out.
        assertTrue(audio.currentMusic == Assets.music2 && Assets.music2.getVolume() > .3f && Assets.music2.getVolume() < .7f);
        d.seconds(.7f);
        Music game = audio.currentMusic;
        // After 1.2 s the fade-out is done and a game track has taken over.
        assertTrue(games().contains(game) && game.isPlaying() && !Assets.music2.isPlaying());
        // These routes fill the board, solving it, which plays the chimes.
        for (int[] route : new int[][]{{0, 2, 1, 2}, {2, 2, 2, 1}, {3, 2, 3, 1, 3, 0}, {0, 1, 1, 1}, {0, 0, 1, 0, 2, 0}})
            d.route(board, route);
        // Reads Robolectric's record of played sounds from the chimes' SoundPool.
        List<ShadowSoundPool.Playback> played = (List<ShadowSoundPool.Playback>) Device.field(shadowOf((SoundPool) Device.field(Assets.chimesSound, "soundPool")), "playedSounds");
        ShadowSoundPool.Playback chimes = played.get(played.size() - 1);
        assertEquals(1, played.size());
        assertEquals(Device.field(Assets.chimesSound, "soundId"), chimes.soundId);
        assertTrue(chimes.leftVolume > .05f && chimes.leftVolume < .5f);
        // The chimes play once, at the game track's current volume, which is still fading in, so
        // it lies between 0.05 and 0.5.
        assertEquals(game.getVolume(), chimes.leftVolume, .01f);

        d.key(KeyEvent.KEYCODE_BACK);
        d.until(LevelSelectScreen.class);
        d.seconds(.5f);
        assertTrue(audio.currentMusic == Assets.music2 && Assets.music2.isPlaying() && !game.isPlaying());
    }

    /** J10 rules: fade in, no switch for the group playing, fade out before the switch, volume follows the sounds setting. */
    @Test
    public void fadeAndSwitch() throws Exception {
        new Device().until(MainScreen.class);
        AudioManager audio = new AudioManager();
        audio.update(.1f);
        // The first 0.1 s step starts the menu track; the next full second brings it to 0.5.
        assertTrue(audio.currentMusic == Assets.music2 && Assets.music2.isPlaying());
        audio.update(1);
        assertEquals(.5f, Assets.music2.getVolume(), 1e-4);
        audio.update(1);
        audio.update(1);
        // Asking again for the group already playing changes nothing, so after two more seconds
        // the volume stays at full.
        audio.playMusic(AudioManager.MusicGroup.Menu);
        audio.update(.5f);
        assertEquals(1, Assets.music2.getVolume(), 0);
        audio.playMusic(AudioManager.MusicGroup.Game);
        audio.update(.5f);
        // Half a second of fading out takes 0.45 off full volume, leaving 0.55, and the menu track
        // is still current.
        assertEquals(.55f, Assets.music2.getVolume(), 1e-4);
        assertSame(Assets.music2, audio.currentMusic);
        audio.update(1);
        Music game = audio.currentMusic;
        assertTrue(games().contains(game) && game.isPlaying() && !Assets.music2.isPlaying());
        // Once the fade-out ends, the game track starts at volume 0 and gains 0.5 in its first
        // second.
        assertEquals(0, game.getVolume(), 0);
        audio.update(1);
        assertEquals(.5f, game.getVolume(), 1e-4);
        MyGdxGame.settings.toggleSounds();
        audio.update(.5f);
        audio.update(1);
        // Turning sounds off fades the game track to 0 but keeps it current; turning them on
        // brings it back up at the same rate.
        assertEquals(0, game.getVolume(), 0);
        assertSame(game, audio.currentMusic);
        MyGdxGame.settings.toggleSounds();
        audio.update(1);
        assertEquals(.5f, game.getVolume(), 1e-4);
    }
}
