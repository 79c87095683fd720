package com.renmevio.healthmanagement.view.loading;

/**
 * Spinner styles SpriteFactory can build.
 */
public enum Style {
    WAVE
}
