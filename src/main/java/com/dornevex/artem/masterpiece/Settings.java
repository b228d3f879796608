/*
 * Keeps three player options (sound, path display, background) in libGDX preferences. Each option
 * is read once when a Settings object is built, defaulting to on, and each toggle flips the
 * in-memory value and writes it back at once.
 */
package com.dornevex.artem.masterpiece;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Settings {

    public static String prefString = "pixture2Prefs";
    /**
     * Shared by all instances, so the last-constructed Settings decides which Preferences object
     * every toggle writes to.
     */
    public static Preferences prefs;
    // preferences are (re)loaded whenever a Settings instance is created
    private boolean playSound = (prefs = Gdx.app.getPreferences(prefString)).getBoolean("sounds", true);
    private boolean showPaths = prefs.getBoolean("paths", true);
    private boolean showBackground = prefs.getBoolean("background", true);

    public void toggleSounds(){
        playSound = !playSound;
        prefs.putBoolean("sounds",playSound);
        // Flushing on each toggle keeps the choice if the app is killed without a clean exit.
        prefs.flush();
    }

    public void toggleBackground(){
        showBackground = !showBackground;
        prefs.putBoolean("background",showBackground);
        prefs.flush();
    }

    public void togglePaths(){
        showPaths = !showPaths;
        prefs.putBoolean("paths",showPaths);
        prefs.flush();
    }

    public boolean getPlaySounds(){
        return playSound;
    }


    public boolean getShowBackground(){
        return showBackground;
    }

    public boolean getShowPaths(){
        return showPaths;
    }

    /**
     * Music volume is all or nothing, tied to the sound toggle.
     */
    public float getMusicVolume(){
        if(playSound)
            return 1f;
        else
            return 0f;
    }
}
