package com.welritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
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

    private static final int WIDTH = 320;
    private static final int HEIGHT = 470;

    private WallpaperActivity service;
    private SpriteEngine engine;
    private SurfaceHolder holder;

    @Before
    public void startWallpaper() {
        service = Robolectric.setupService(WallpaperActivity.class);
        engine = (SpriteEngine) service.onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    }

    private Sprite sprite(int i) {
        return (Sprite) engine.sprites.get(i);
    }

    private void idle(int millis) {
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
        float x = first.x;
        idle(100);
        // Five more frames at 20 ms; speed 6 at 45 degrees moves 6 cos 45 a frame.
        assertEquals(x + 5 * 6 * (float) Math.cos(Math.PI / 4), first.x, 0.01f);

        engine.onVisibilityChanged(false);
        x = first.x;
        idle(100);
        assertEquals(x, first.x, 0f);

        engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 0, 0);
        idle(100);
        assertNotEquals(x, first.x, 0f);

        engine.onSurfaceDestroyed(holder);
        x = first.x;
        idle(100);
        assertEquals(x, first.x, 0f);

        Bitmap bitmap = first.bitmap;
        engine.onDestroy();
        assertTrue(bitmap.isRecycled());
        for (Object s : engine.sprites) {
            assertNull(((Sprite) s).bitmap);
        }
    }

    @Test
    public void rotationTakesLandscapePictureAndMovesStartX() {
        Sprite first = sprite(1);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, HEIGHT, WIDTH);
        assertTrue(service.background.getWidth() > service.background.getHeight());
        assertEquals(0xFF9CCC65, service.background.getPixel(0, 0));
        assertEquals(400f, first.startX, 0f);
        assertEquals(400f, first.x, 0f);

        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        assertEquals(0xFF2E7D32, service.background.getPixel(0, 0));
        assertEquals(200f, first.startX, 0f);
        assertEquals(200f, first.x, 0f);
    }

    @Test
    public void settingsScreenStoresChoicesInTheEnginesFile() {
        WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
        ListPreference count = (ListPreference) settings.findPreference("optionTwo");
        assertEquals("normal", count.getValue());
        assertEquals("garden", ((ListPreference) settings.findPreference("optionOne")).getValue());
        assertEquals("normal", ((ListPreference) settings.findPreference("optionThree")).getValue());
        assertTrue(((CheckBoxPreference) settings.findPreference("optionEight")).isChecked());

        count.setValue("low");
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
        assertEquals(21, engine.sprites.size());
        assertEquals(4, engine.speedFactor);
        // speed 3 at density 1 and factor 4
        assertEquals(12, sprite(0).speed);
        assertEquals(0xFF1A237E, service.background.getPixel(0, 0));
    }

    @Test
    public void tapOnLogoOpensSettings() {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperSettings.class.getName(), started.getComponent().getClassName());

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 160, 0));
        service.preferences.edit().putBoolean("optionEight", false).commit();
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
