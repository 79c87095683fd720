/*
 * Maps a Style to a new Sprite; only WAVE builds a Wave, and every other style returns null.
 */
package com.renmevio.healthmanagement.view.loading;

public class SpriteFactory {
    public static Sprite create(Style style) {
        Sprite sprite = null;
        switch (style) {
            case WAVE:
                sprite = new Wave();
                break;
            default:
                break;
        }
        return sprite;
    }
}
