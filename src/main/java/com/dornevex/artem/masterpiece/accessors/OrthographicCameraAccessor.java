/*
 * Lets the tween engine animate an OrthographicCamera's zoom or its x/y position, chosen by the
 * tween type constants.
 */
package com.dornevex.artem.masterpiece.accessors;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.OrthographicCamera;

public class OrthographicCameraAccessor implements TweenAccessor<OrthographicCamera> {
    public static final int ZOOM = 1;
    public static final int POSITION_XY = 2;

    @Override
    public int getValues(OrthographicCamera target, int tweenType, float[] returnValues) {
        switch(tweenType) {
            case ZOOM:
                returnValues[0] = target.zoom;
                return 1;
            case POSITION_XY:
                returnValues[0] = target.position.x;
                returnValues[1] = target.position.y;
                // Each case returns how many values it filled; unknown types give -1 and are
                // ignored by setValues.
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public void setValues(OrthographicCamera target, int tweenType, float[] newValues) {
        switch(tweenType) {
            case ZOOM:
                target.zoom = newValues[0];
                break;
            case POSITION_XY:
                // z is forced to 0 on every write, so a camera placed at another depth ends at z =
                // 0 after an XY tween.
                target.position.set(newValues[0], newValues[1], 0f);
                break;
            default:
                break;
        }
    }
}
