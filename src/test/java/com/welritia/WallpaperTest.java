/*
 * Runs the real service and engine under Robolectric with native graphics, started through the
 * same callbacks a host sends. The tests check the drawn frame, that the frame loop runs only
 * while visible and with a surface, orientation changes, rebuilds after setting changes, and logo
 * taps. They also check the per-frame rules for movement, fading, scaling and respawning. Loop
 * tests advance the main looper's clock, while rule tests call updateSprites directly so that each
 * call is exactly one frame.
 */
package com.welritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Drives the wallpaper as its host does: the real service creates the engine, which then gets the
 * surface and visibility callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * Portrait surface size used at start; the rotation test passes the two values swapped to get
     * landscape.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 470;

    private WallpaperActivity service;
    private SpriteEngine engine;
    private SurfaceHolder holder;

    @Before
    public void startWallpaper() {
        // setupService builds the service and runs its onCreate, so the engine can read its
        // resources and preferences.
        service = Robolectric.setupService(WallpaperActivity.class);
        engine = (SpriteEngine) service.onCreateEngine();
        holder = engine.getSurfaceHolder();
        // Same order a host uses: engine created, surface created, then its size given.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    }

    private Sprite sprite(int i) {
        // The list is read as raw objects, so each entry is cast.
        return (Sprite) engine.sprites.get(i);
    }

    private void idle(int millis) {
        // Runs every main-looper task that falls due within the span, so 100 ms covers five 20 ms
        // frame runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void visibleEngineDrawsPictureAndSpritesFrameByFrame() {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        engine.drawFrame(new Canvas(frame));
        // The garden picture is stretched over the whole frame; the orange e2 sprite of the
        // normal count starts at (180, 300), on top of everything at its centre.
        assertEquals(0xFF2E7D32, frame.getPixel(10, 460));
        assertEquals(0xFFFB8C00, frame.getPixel(204, 324));

        Sprite first = sprite(1);
        engine.onVisibilityChanged(true);
        // Read after the visibility call, so only the frames the looper runs in the next 100 ms
        // are counted: 5 × 6 × 0.7071 ≈ 21.21 px.
        float x = first.x;
        idle(100);
        // Five more frames at 20 ms; speed 6 at 45 degrees moves 6 cos 45 a frame.
        assertEquals(x + 5 * 6 * (float) Math.cos(Math.PI / 4), first.x, 0.01f);

        engine.onVisibilityChanged(false);
        x = first.x;
        idle(100);
        // With visibility off no frame runs, so the position must not change at all.
        assertEquals(x, first.x, 0f);

        // Although the engine is still invisible, the assertion below requires an offset change to
        // lead to sprite updates within 100 ms.
        engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 0, 0);
        idle(100);
        assertNotEquals(x, first.x, 0f);

        engine.onSurfaceDestroyed(holder);
        x = first.x;
        idle(100);
        // Once the surface is gone, no further frames move the sprite.
        assertEquals(x, first.x, 0f);

        // Captured first because onDestroy recycles the sprites' bitmaps.
        Bitmap bitmap = first.bitmap;
        engine.onDestroy();
        assertTrue(bitmap.isRecycled());
        // A destroyed engine no longer listens, so a later setting change rebuilds nothing.
        service.preferences.edit().putString("optionTwo", "low").commit();
        // The bitmaps are also null, and no new list has replaced this one after the change.
        for (Object s : engine.sprites) {
            assertNull(((Sprite) s).bitmap);
        }
    }

    @Test
    public void rotationTakesLandscapePictureAndMovesStartX() {
        Sprite first = sprite(1);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, HEIGHT, WIDTH);
        assertEquals(0xFF9CCC65, service.background.getPixel(0, 0));
        // x follows startX, so the sprite jumps to its landscape start instead of keeping its old
        // position.
        assertEquals(400f, first.startX, 0f);
        assertEquals(400f, first.x, 0f);

        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        assertEquals(0xFF2E7D32, service.background.getPixel(0, 0));
        // Turning back gives 200 again, so the start depends only on the current orientation, not
        // on earlier turns.
        assertEquals(200f, first.startX, 0f);
        assertEquals(200f, first.x, 0f);
    }

    @Test
    public void settingsScreenStoresChoicesInTheEnginesFile() {
        WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
        ListPreference count = (ListPreference) settings.findPreference("optionTwo");
        // These defaults come from the settings XML, since nothing has been stored yet.
        assertEquals("normal", count.getValue());
        assertEquals("garden", ((ListPreference) settings.findPreference("optionOne")).getValue());
        assertEquals("normal", ((ListPreference) settings.findPreference("optionThree")).getValue());
        assertTrue(((CheckBoxPreference) settings.findPreference("optionEight")).isChecked());

        count.setValue("low");
        // The value lands in the engine's file, and the size is checked with no idling, so the
        // rebuild happens inside the change callback.
        assertEquals("low", service.preferences.getString("optionTwo", null));
        // The running engine rebuilt its list: the logo and seven sprites.
        assertEquals(8, engine.sprites.size());
    }

    @Test
    public void settingChangeRebuildsPictureSpeedCountAndLogo() {
        service.preferences.edit()
                .putString("optionOne", "night")
                .putString("optionTwo", "high")
                .putString("optionThree", "fast")
                .putBoolean("optionEight", false)
                .commit();
        // "high" with the logo switched off gives 21 entries, and "fast" gives factor 4.
        assertEquals(21, engine.sprites.size());
        assertEquals(4, engine.speedFactor);
        // speed 3 at density 1 and factor 4
        assertEquals(12, sprite(0).speed);
        // The "night" picture replaced the garden one.
        assertEquals(0xFF1A237E, service.background.getPixel(0, 0));
    }

    @Test
    public void tapOnLogoOpensSettings() {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperSettings.class.getName(), started.getComponent().getClassName());

        // A tap at y 160 misses the logo, so it starts nothing.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 160, 0));
        service.preferences.edit().putBoolean("optionEight", false).commit();
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        // Neither the miss nor the tap on the hidden logo started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // A null canvas is passed, so these tests rely on updateSprites advancing state with
            // nothing to draw on.
            engine.updateSprites(null);
        }
    }

    private void assertInsideSurface(Sprite s) {
        // The whole bitmap, not just its corner, must lie inside the surface.
        assertTrue(s.x >= 0 && s.x < WIDTH - s.bitmap.getWidth());
        assertTrue(s.y >= 0 && s.y < HEIGHT - s.bitmap.getHeight());
    }

    @Test
    public void spriteLeavingScreenWrapsOrGoesBackToStart() {
        Sprite s = sprite(1);
        // A start outside the random range tells the two resets apart.
        s.startX = WIDTH - 10;
        s.startY = HEIGHT - 10;
        // Both cases put the sprite 47 px past the right edge and mark it on screen, the state
        // from which the engine resets it.
        s.x = WIDTH + 47;
        s.onScreen = true;
        frames(1);
        // A wrapping sprite is placed at random inside the surface, so it cannot sit at the start
        // set above.
        assertInsideSurface(s);

        s.wrapAround = false;
        s.x = WIDTH + 47;
        s.onScreen = true;
        frames(1);
        // Without wrapping, both coordinates return exactly to the recorded start.
        assertEquals(WIDTH - 10, s.x, 0f);
        assertEquals(HEIGHT - 10, s.y, 0f);
    }

    @Test
    public void fadeModesFadeOutFadeInOrPingPong() {
        Sprite s = sprite(1);
        // Movement is off so that only the fade changes between frames.
        s.moving = false;
        int step = s.alphaStep;
        s.fadeMode = 1;
        for (int i = 0; i < 60; i++) {
            int previous = s.alpha;
            frames(1);
            // Mode 1 falls by one step a frame and, once at or below a step, restarts at 255 minus
            // a step; with step 5, alpha 3 becomes 250.
            assertEquals(previous <= step ? 255 - step : previous - step, s.alpha);
        }
        s.fadeMode = 2;
        s.alpha = 255;
        for (int i = 0; i < 60; i++) {
            int previous = s.alpha;
            frames(1);
            // Mode 2 rises by one step and, once within a step of 255, restarts at one step.
            assertEquals(previous >= 255 - step ? step : previous + step, s.alpha);
        }
        s.fadeMode = 0;
        s.alpha = 255;
        int min = 255;
        int max = 0;
        for (int i = 0; i < 120; i++) {
            int previous = s.alpha;
            frames(1);
            // Ping-pong changes by exactly one step every frame, turning at the ends instead of
            // jumping.
            assertEquals(step, Math.abs(s.alpha - previous));
            min = Math.min(min, s.alpha);
            max = Math.max(max, s.alpha);
        }
        // The turning points lie within one step of 0 and 255.
        assertTrue(min >= 0 && min <= step);
        assertTrue(max <= 255 && max >= 255 - step);
    }

    @Test
    public void scaleModesShrinkGrowOrPingPong() {
        Sprite s = sprite(1);
        s.moving = false;
        // 200 ms gives 0.1 a frame, starting at full size in shrink mode.
        s.setScale(true, 200, 1f, 1);
        for (int i = 0; i < 30; i++) {
            float previous = s.scale;
            frames(1);
            // From 1 the scale falls through 0.9 … 0 and then restarts at 0.9, so 30 frames cover
            // about three cycles.
            assertEquals(previous <= 0 ? 0.9f : previous - 0.1f, s.scale, 0.001f);
        }
        s.scaleMode = 2;
        s.scale = 1f;
        for (int i = 0; i < 30; i++) {
            float previous = s.scale;
            frames(1);
            // Growing mode climbs to 1 and then restarts at 0.1.
            assertEquals(previous >= 1 ? 0.1f : previous + 0.1f, s.scale, 0.001f);
        }
        s.scaleMode = 0;
        float min = 1;
        float max = 0;
        for (int i = 0; i < 60; i++) {
            float previous = s.scale;
            frames(1);
            assertEquals(0.1f, Math.abs(s.scale - previous), 0.001f);
            min = Math.min(min, s.scale);
            max = Math.max(max, s.scale);
        }
        // Ping-pong turns only after passing an end, so it can reach one step beyond 0 or 1, about
        // -0.1 or 1.1.
        assertTrue(min >= -0.101f && min <= 0.001f);
        assertTrue(max <= 1.101f && max >= 0.999f);
    }

    @Test
    public void hiddenSpriteRespawnsAfterItsDelay() {
        Sprite s = sprite(1);
        s.hidden = true;
        s.x = -1;
        // The countdown of 30 runs out after two frames, then the delay of 2000 takes 100.
        frames(2);
        // x is left at -1 until the countdown ends.
        assertEquals(-1f, s.x, 0f);
        frames(1);
        assertInsideSurface(s);
        s.x = -1;
        // After a respawn the 2000 ms delay applies, 100 frames at 20 ms, and the cycle repeats.
        frames(99);
        assertEquals(-1f, s.x, 0f);
        frames(1);
        assertInsideSurface(s);
    }

    @Test
    public void unknownCountGivesLogoAloneAndUnknownSpeedKeepsFactor() {
        service.preferences.edit().putString("optionThree", "slow").commit();
        // This commit carries an unknown count and an unknown speed together, after "slow" was
        // stored.
        service.preferences.edit().putString("optionTwo", "many").putString("optionThree", "warp").commit();
        // The unknown count leaves only the logo, and the factor still reads 1.
        assertEquals(1, engine.sprites.size());
        assertEquals(1, engine.speedFactor);
    }
}
