/*
 * onCreateEngine reads the display density before it builds the engine. Every engine it creates
 * gets this same service, so these fields are shared, not kept per engine.
 */
package com.welritia;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.util.Random;

/**
 * The live wallpaper service that the host starts. It holds the state that its engine shares:
 * preferences, display and surface sizes, the background picture and the frame loop's handler.
 */
public class WallpaperActivity extends WallpaperService {

    /**
     * The preferences file that the settings screen writes and the engine listens to.
     */
    public static final String PREFS_NAME = "welritiaSettings";
    /**
     * Set when the settings logo is tapped, before the settings screen starts.
     */
    public static boolean openSettings;

    SharedPreferences preferences;
    int displayHeight;
    int displayWidth;
    int surfaceWidth;
    int surfaceHeight;
    Bitmap background;
    float density;
    /**
     * One generator for everything that draws random values through the service.
     */
    final Random random = new Random();
    /**
     * Bound to the main looper, so posted frame runs execute on the main thread; the tests run
     * them by idling that looper's clock.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean visible;
    boolean scaleReady;

    @Override
    public Engine onCreateEngine() {
        // The engine builds its sprites in its constructor, and their sizes and speeds are scaled by density.
        this.density = getResources().getDisplayMetrics().density;
        return new SpriteEngine(this);
    }
}
