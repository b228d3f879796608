/*
 * Holds the game's shared palette as public static Color objects that any class can read or change
 * at runtime, plus a flag for shader logging.
 */
package com.dornevex.artem.masterpiece;

import com.badlogic.gdx.graphics.Color;

public class Config {
    /**
     * Dividing by 255f turns 8-bit channel values into the 0–1 floats that Color expects; the f
     * suffix keeps it float division, since integer 255/255 would give only 0 or 1.
     */
    public static Color negativeColor = new Color(255 / 255f, 56 / 255f, 100 / 255f, 1f);
    public static Color affirmativeColor = new Color(68 / 255f, 187 / 255f, 164 / 255f, 1f);
    public static Color neutralColor = new Color(110 / 255f, 184 / 255f, 168 / 255f, 1f);

    public static Color backgroundColorLight = new Color(63 / 255f, 136 / 255f, 197 / 255f, 1f);
    public static Color backgroundColorMedium = new Color(68 / 255f, 187 / 255f, 164 / 255f, 1f);
    public static Color backgroundColorDark = new Color(42 / 255f, 45 / 255f, 52 / 255f, 1f);


    public static Color fontColorDark = new Color(47 / 255f, 20 / 255f, 47 / 255f, 1f);
    public static Color fontColorLight = new Color(250 / 255f, 211 / 255f, 18 / 255f, 1f);
    public static Color fontColorLightMuted = new Color(200 / 255f, 150 / 255f, 5 / 255f, 1f);

    public static Color tileNumberLight = new Color(1f, 1f, 1f, 1f);
    public static Color tileNumberLightShadow = new Color(0.3f, 0.3f, 0.3f, 1f);
    public static Color tileNumberDark = new Color(0.2f, 0.2f, 0.2f, 1f);
    public static Color tileNumberDarkShadow = new Color(0.7f, 0.7f, 0.7f, 1f);

    public static Color info_unselected_incomplete = new Color(0.5f, 0.5f, 0.5f, 1f);
    public static Color info_unselected_complete = new Color(0.3f, 0.3f, 0.3f, 1f);
    /**
     * This is the same Color object as backgroundColorLight, not a copy, so changing either one's
     * channels changes both.
     */
    public static Color info_selected_incomplete = backgroundColorLight;
    public static Color info_selected_complete = new Color(0.4f, 0.4f, 0.4f, 1f);
    public static boolean verbose_shaders = true;
}
