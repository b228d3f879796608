/*
 * Plays background music as a fade out followed by a fade in. startMusic records the next track
 * and sets the target to 0. Each update moves currentMusicVolume toward the target times the
 * user's music setting, and when the level reaches 0 it stops the current track and starts the
 * next one looping, with the target back at 1. playMusic switches between the menu list and the
 * game list and picks a random track only when the group changes. The constructor reads Assets
 * music fields and update reads MyGdxGame.settings, so both must be set first.
 */
package com.dornevex.artem.masterpiece;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class AudioManager implements Music.OnCompletionListener {
    public enum MusicGroup{
        Menu,
        Game;

    }

    private Array<Music> gameMusics;
    private Array<Music> menuMusics;

    public Music currentMusic;
    public Music nextMusic;
    /**
     * The volume actually applied to the playing track; targetMusicVolume is a factor of 0 or 1
     * that is multiplied by the user setting.
     */
    public float currentMusicVolume = 0;
    public float targetMusicVolume = 1;

    /**
     * Compared by reference in playMusic to detect a change of group.
     */
    private Array<Music> currentMusicList;

    public AudioManager(){
        gameMusics = new Array<>();
        gameMusics.add(Assets.music1);
        gameMusics.add(Assets.music3);
        gameMusics.add(Assets.music4);
        gameMusics.add(Assets.music5);
        gameMusics.add(Assets.music6);

        menuMusics = new Array<>();
        menuMusics.add(Assets.music2);

        currentMusicList = menuMusics;
        // MathUtils.random(n) is inclusive of n, so size − 1 always gives a valid index.
        Music music = currentMusicList.get(MathUtils.random(currentMusicList.size - 1));
        startMusic(music);
    }

    public void playMusic(MusicGroup group){
        Array<Music> requestedList;
        switch (group){
            case Game:
                requestedList = gameMusics;
                break;
            case Menu:
                requestedList = menuMusics;
                break;
            default:
                requestedList = null;
                break;
        }

        // A repeated request for the group already playing leaves the current track alone.
        if (currentMusicList != requestedList){
            currentMusicList = requestedList;
            Music nextMusic = requestedList.get(MathUtils.random(currentMusicList.size - 1));
            startMusic(nextMusic);
        }
    }

    // Fades out the current track; update() switches to nextMusic once silent
    public void startMusic(Music nextMusic){
        this.nextMusic = nextMusic;
        targetMusicVolume = 0;
    }

    public void update(float deltaTime){
        float increasePerSecond = 0.5f;
        float decreasePerSecond = 0.9f;
        // Fading in at 0.5 per second takes 2 s from silence to full; fading out at 0.9 per second
        // takes about 1.1 s. With a setting of 0.6 the level rises only while it is below 0.6.
        if (currentMusicVolume < targetMusicVolume * MyGdxGame.settings.getMusicVolume()){
            currentMusicVolume = MathUtils.clamp(currentMusicVolume + deltaTime * increasePerSecond, 0, 1);
        }
        else if (currentMusicVolume > targetMusicVolume * MyGdxGame.settings.getMusicVolume()){
            currentMusicVolume = MathUtils.clamp(currentMusicVolume - deltaTime * decreasePerSecond, 0, 1);
        }
        // Only at silence is the track swapped, which makes the change sound like a fade out
        // followed by a fade in.
        if (currentMusicVolume <= 0){
            if (currentMusic != null)
                currentMusic.stop();

            if (nextMusic != null){
                currentMusic = nextMusic;
                targetMusicVolume = 1;
                currentMusic.setVolume(0);
                currentMusic.play();
                currentMusic.setLooping(true);
            }
        }
        currentMusicVolume = MathUtils.clamp(currentMusicVolume, 0, 1);
        if (currentMusic != null)
            currentMusic.setVolume(currentMusicVolume);
    }

    @Override
    public void onCompletion(Music music) {
        music.stop();
        // The next track is drawn at random from the current list and may be the same one that
        // just finished.
        Music newMusic = currentMusicList.get(MathUtils.random(currentMusicList.size - 1));
        startMusic(newMusic);
    }

    public void playChimes() {
        // Chimes follow the faded music level, so they are quiet during a fade out.
        Assets.chimesSound.play(currentMusicVolume);
    }
}
