/*
 * Reduces a Color to one gray value, weighting red, green and blue by 0.3, 0.59 and 0.11.
 */
package com.dornevex.artem.masterpiece;

import com.badlogic.gdx.graphics.Color;

public class Utils {
    public static float averageColor(Color color) {
        return color.r * 0.3f + color.g * .59f + color.b * .11f;
    }

}
