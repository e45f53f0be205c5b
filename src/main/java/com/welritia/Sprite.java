/*
 * Holds a sprite's bitmap and all its animation state as package fields, which the engine reads
 * and changes each frame. Each set method configures one aspect. The position setters also record
 * the start point that a non-wrapping sprite is put back to. The fade and scale setters turn a
 * duration in milliseconds into a per-frame step.
 */
package com.welritia;

import android.graphics.Bitmap;

/**
 * One picture that the engine draws over the background, with its position, motion, rotation,
 * scale, fade and respawn state. SpriteEngine.updateSprites advances it once per 20 ms frame, so
 * the durations given here become per-frame steps.
 */
class Sprite {

    Bitmap bitmap;

    boolean moving;
    /**
     * Direction of motion in degrees.
     */
    int angle;
    /**
     * Pixels moved per frame.
     */
    int speed;
    float x;
    float y;
    float startX;
    float startY;
    boolean wrapAround;
    boolean onScreen;
    boolean nextOnScreen;

    boolean rotating;
    boolean clockwise;
    float rotation;
    float nextRotation;
    float rotationStep;

    boolean scaling;
    boolean scalingUp;
    float scale;
    float nextScale;
    float scaleStep;
    int scaleMode;

    boolean fading;
    boolean fadingUp;
    int alpha;
    int maxAlpha;
    int alphaStep;
    int fadeMode;

    boolean hidden;
    int respawnDelay;
    int respawnCountdown;

    Sprite(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    void setMoving(boolean moving) {
        this.moving = moving;
    }

    void setPlacement(boolean rotating, float rotation, float rotationStep, float x, float y, boolean clockwise) {
        this.rotating = rotating;
        this.rotation = rotation;
        this.nextRotation = rotation;
        this.rotationStep = rotationStep;
        setPosition(x, y);
        this.clockwise = clockwise;
    }

    void setMotion(boolean moving, int angle, int speed, float startX, float startY, boolean wrapAround) {
        this.moving = moving;
        this.angle = angle;
        this.speed = speed;
        setPosition(startX, startY);
        this.wrapAround = wrapAround;
    }

    void setFade(boolean fading, int durationMs, int maxAlpha, int fadeMode) {
        this.fading = fading;
        this.maxAlpha = maxAlpha;
        this.alpha = maxAlpha;
        // Integer arithmetic truncates, so maxAlpha 255 over 1000 ms gives 5100 / 1000 = 5 a
        // frame. durationMs must not be zero, since int division by zero throws
        // ArithmeticException.
        this.alphaStep = maxAlpha * 20 / durationMs;
        this.fadeMode = fadeMode;
    }

    void setScale(boolean scaling, int durationMs, float scale, int scaleMode) {
        this.scaling = scaling;
        this.scale = scale;
        this.nextScale = scale;
        // One full unit of scale spread over the duration, so 200 ms gives 20 / 200 = 0.1 a frame.
        this.scaleStep = 20.0f / durationMs;
        this.scaleMode = scaleMode;
    }

    void setRespawning(boolean hidden, int respawnDelayMs, int respawnCountdown, boolean nextOnScreen) {
        this.hidden = hidden;
        this.respawnDelay = respawnDelayMs;
        this.respawnCountdown = respawnCountdown;
        // Both flags start equal, so the first frame sees no change of on-screen state.
        this.onScreen = nextOnScreen;
        this.nextOnScreen = nextOnScreen;
    }

    /**
     * Writing the start as well as the current point lets a later reset return here.
     */
    private void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
    }
}
