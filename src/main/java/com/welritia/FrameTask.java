/*
 * Holds one engine and forwards each run to its drawOnce; the task keeps no state of its own.
 */
package com.welritia;

/**
 * The frame loop's callback: each run draws the next frame, and drawOnce posts the run after it
 * while the wallpaper is visible.
 */
class FrameTask implements Runnable {

    private final SpriteEngine engine;

    FrameTask(SpriteEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.drawOnce();
    }
}
