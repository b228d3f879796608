/*
 * Lets the tween engine animate a Vector2 along x, along y, or both at once; the constant passed
 * as tween type picks which components are read and written.
 */
package com.dornevex.artem.masterpiece.accessors;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Vector2;

public class Vector2Accessor implements TweenAccessor<Vector2> {
    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int POSITION_XY = 3;

    @Override
    public int getValues(Vector2 target, int tweenType, float[] returnValues) {
        switch(tweenType) {
            case POSITION_X:
                returnValues[0] = target.x;
                // Single-axis types fill one slot and return 1, and XY fills two; the tween engine
                // uses this count as the number of values to interpolate.
                return 1;
            case POSITION_Y:
                returnValues[0] = target.y;
                return 1;
            case POSITION_XY:
                returnValues[0] = target.x;
                returnValues[1] = target.y;
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public void setValues(Vector2 target, int tweenType, float[] newValues) {
        switch(tweenType) {
            case POSITION_X:
                target.x = newValues[0];
                break;
            case POSITION_Y:
                target.y = newValues[0];
                break;
            case POSITION_XY:
                target.set(newValues[0], newValues[1]);
                break;
            // Unknown types change nothing, matching the -1 from getValues.
            default:
                break;
        }
    }
}
