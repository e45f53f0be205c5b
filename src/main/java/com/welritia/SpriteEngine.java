/*
 * Runs an animated live wallpaper engine. It reads a picture name, a sprite count, a speed and a
 * settings toggle from a private preference file, then loads a background bitmap that matches the
 * display orientation and builds a list of Sprite objects from those values. drawOnce locks the
 * surface and paints a solid color, the stretched background and every sprite. It then advances
 * each sprite through updateSprites and reposts frameLoop 20 ms later, but only while the
 * enclosing WallpaperActivity's visible flag is set. Shared state lives on that activity:
 * preferences, handler, background, surface size, visibility, scaleReady and random. A preference
 * change rebuilds the background and the sprite list. A surface change swaps the background and
 * rescales sprite start positions, and a tap in the top-left corner can open the settings screen.
 */
package com.welritia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * The frame loop starts from three places: the constructor's drawOnce, onVisibilityChanged(true)
 * and onOffsetsChanged. It stops when the visible flag is cleared, either by
 * onVisibilityChanged(false) or by onSurfaceDestroyed, because drawOnce reposts only while that
 * flag is set.
 */
class SpriteEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Raw preference value for the picture. Only onSharedPreferenceChanged stores it here; the
     * constructor and onSurfaceChanged read the same key into a local instead.
     */
    public String pictureSetting;
    /**
     * Matched against "normal", "slow" and "fast" to pick speedFactor. Any other string leaves
     * speedFactor at its previous value, which is 0 before the first match.
     */
    public String speedSetting;
    /**
     * Matched against "low", "normal" and "high" in buildSprites. Any other string adds no moving
     * sprites, so only the optional settings sprite is drawn.
     */
    public String countSetting;

    /**
     * Resource id of the current background. getIdentifier returns 0 when no drawable has the
     * given name. On a square display neither branch assigns it, so it keeps its earlier value.
     */
    public int pictureId;
    /**
     * Coordinates of the last ACTION_UP, in raw surface pixels with no density scaling.
     */
    public float touchX;
    public float touchY;
    SurfaceHolder surfaceHolder; // For access to surface
    /**
     * Holds the canvas between lockCanvas and unlockCanvasAndPost. drawOnce leaves it set after
     * posting and hands it to updateSprites, and onSurfaceChanged clears it.
     */
    Canvas lockedCanvas;
    private final Paint spritePaint; // Draws the sprites with their own alpha
    /**
     * Draws only the background. Dithering is on here, while sprites use spritePaint with
     * dithering off.
     */
    private final Paint bitmapPaint;
    /**
     * Multiplier in every sprite's third setMotion argument: 1 for "slow", 2 for "normal" and 4
     * for "fast". It is read only while sprites are built, so a new speed takes effect only after
     * the list is rebuilt.
     */
    int speedFactor;
    /**
     * Gates both the extra sprite added first in buildSprites and the tap target in onTouchEvent.
     * Each place reads the "optionEight" preference again rather than trusting an older value.
     */
    public boolean settingsEnabled;
    private final Runnable frameLoop; // Wrapper for the animation callback
    /**
     * Enclosing service instance. Preferences, handler, background, display and surface sizes,
     * density, random, visible and scaleReady are all read and written through it.
     */
    final WallpaperActivity activity;

    /**
     * The constructor wires preferences first, then rebuilds the background and the sprite list,
     * and finally draws one frame. That frame starts the animation loop if the activity is already
     * marked visible.
     */
    SpriteEngine(WallpaperActivity activity) {
        // Engine is an inner class of WallpaperService, so the qualified super call binds this
        // engine to the given activity as its enclosing instance.
        activity.super();
        this.spritePaint = new Paint();
        this.bitmapPaint = new Paint();
        // frameLoop is the single runnable posted to the shared handler. drawOnce and
        // onVisibilityChanged remove it by identity, so it has to stay the same object for the
        // engine's life.
        this.frameLoop = new FrameTask(this);
        this.matrix = new Matrix();
        this.baseSize = 120;
        this.activity = activity;

        this.sprites = new ArrayList();

        // Anti-aliasing and bitmap filtering smooth sprites that are rotated or scaled by a
        // matrix. The alpha on this paint is overwritten per sprite in drawFrame.
        spritePaint.setTextSize(72.0f);
        spritePaint.setAntiAlias(true);
        spritePaint.setFilterBitmap(true);
        spritePaint.setDither(false);

        // The background is stretched to the canvas size, so filtering keeps the resize from
        // looking blocky.
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        // The preference object is stored on the shared activity so that onTouchEvent,
        // onSurfaceChanged and onDestroy all use the same instance this engine registers with.
        this.activity.preferences = this.activity.getSharedPreferences(WallpaperActivity.PREFS_NAME, Context.MODE_PRIVATE);
        // Registration happens before the manual call below, so later edits to the file trigger
        // onSharedPreferenceChanged without further setup.
        this.activity.preferences.registerOnSharedPreferenceChangeListener(this);
        // This first call already builds a sprite list. The constructor then rebuilds it below, so
        // the list from this call is discarded.
        onSharedPreferenceChanged(this.activity.preferences, null);

        // The default picture, count and speed come from string resources when a key has never
        // been written. The settings toggle defaults to true.
        String pictureName = this.activity.preferences.getString("optionOne", this.activity.getString(R.string.firstPicture));
        // These are full display metrics in pixels, not the wallpaper surface size. The surface
        // size is set later, in onSurfaceChanged.
        this.activity.displayHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        this.activity.displayWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        this.settingsEnabled = this.activity.preferences.getBoolean("optionEight", true);
        this.countSetting = this.activity.preferences.getString("optionTwo", this.activity.getString(R.string.firstNumber));
        this.speedSetting = this.activity.preferences.getString("optionThree", this.activity.getString(R.string.firstSpeed));

        // Only a strictly taller or strictly wider display picks a picture. A square display
        // leaves pictureId as it was, which starts at 0.
        if (this.activity.displayHeight > this.activity.displayWidth) {
            // Portrait displays use the stored picture name unchanged.
            this.pictureId = this.activity.getResources().getIdentifier(pictureName, "drawable", this.activity.getPackageName());
        } else {
            if (this.activity.displayHeight < this.activity.displayWidth) {
                // Landscape displays look up the name with "l" prepended, so a picture named P
                // resolves to the drawable "l" + P.
                this.pictureId = this.activity.getResources().getIdentifier("l" + pictureName, "drawable", this.activity.getPackageName());
            }
        }
        // Replaces the activity's shared background, which drawFrame reads on every frame.
        this.activity.background = BitmapFactory.decodeResource(this.activity.getResources(), this.pictureId);
        // Example: with a density of 2.0, the first low-count sprite's third setMotion argument is
        // (int)(3.0 × 2.0 × 1 + 0.5) = 6 for slow, 12 for normal and 24 for fast.
        if (this.speedSetting.equals("normal")) {
            this.speedFactor = 2;
        } else if (this.speedSetting.equals("slow")) {
            this.speedFactor = 1;
        } else if (this.speedSetting.equals("fast")) {
            this.speedFactor = 4;
        }
        // buildSprites only appends, so the list must be replaced before the call. Otherwise the
        // sprites from the earlier onSharedPreferenceChanged pass would be drawn twice.
        if (this.sprites != null) {
            this.sprites = null;
        }
        this.sprites = new ArrayList();
        buildSprites();
        // Draws the first frame right away. If the activity is visible this also schedules the
        // next frame.
        drawOnce();
    }

    /**
     * Appends sprites to the current list and never clears it, so each caller provides a fresh
     * list first. List order is draw order, and later entries paint over earlier ones. The count
     * setting adds 7, 14 or 21 moving sprites, plus one more when settings are enabled.
     */
    public void buildSprites() {
        // Added first, so every moving sprite is drawn on top of it. setMoving(false) keeps it out
        // of the movement step in updateSprites.
        if (this.settingsEnabled) {
            Sprite spriteLogo = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.settings));
            spriteLogo.setMoving(false);
            spriteLogo.setPlacement(false, 0, 0, 5.0f, 55.0f, true);
            spriteLogo.setFade(false, 5000, 180, 1);
            spriteLogo.setScale(false, 5000, 1, 0);
            spriteLogo.setRespawning(false, 2000, 0, false);
            this.sprites.add(spriteLogo);
        }

        // "low" adds one sprite for each of seven drawables, alternating between angle 45 or -45
        // and angle -135.
        if (this.countSetting.equals("low")) {
            Sprite s1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            s1.setMoving(true);
            // Every size or speed value is converted from a density-independent number by
            // multiplying by density and adding 0.5 before truncating, which rounds positive
            // values to the nearest pixel. Example: density 2.0 turns 200 into (int)(400.5) = 400.
            s1.setMotion(true, 45, (int) (3.0f * this.activity.density * this.speedFactor + 0.5f), (int) (200.0f * this.activity.density + 0.5f), (int) (200.0f * this.activity.density + 0.5f), true);
            s1.setFade(true, 500, 255, 0);
            s1.setScale(false, 5000, (float) 1, 0);
            s1.setRespawning(false, 2000, 30, false);

            Sprite s5 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e5));
            s5.setMoving(true);
            // Double literals such as 2.8 make the arithmetic double instead of float, but it
            // rounds the same way. With density 2.0 and speedFactor 2, (int)(2.8 × 2.0 × 2 + 0.5)
            // = (int)(11.7) = 11.
            s5.setMotion(true, -135, (int) (2.8 * this.activity.density * this.speedFactor + 0.5), (int) (100.0f * this.activity.density + 0.5f), (int) (100.0f * this.activity.density + 0.5f), true);
            s5.setFade(true, 700, 255, 0);
            s5.setScale(false, 5000, (float) 1, 0);
            s5.setRespawning(false, 2000, 30, false);

            Sprite s2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            s2.setMoving(true);
            s2.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (180.0f * this.activity.density + 0.5f), (int) (300.0f * this.activity.density + 0.5f), true);
            s2.setFade(true, 800, 255, 0);
            s2.setScale(false, 5000, (float) 1, 0);
            s2.setRespawning(false, 2000, 30, false);

            Sprite s6 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e6));
            s6.setMoving(true);
            s6.setMotion(true, -135, (int) (2.4 * this.activity.density * this.speedFactor + 0.5), (int) (150.0f * this.activity.density + 0.5f), (int) (50.0f * this.activity.density + 0.5f), true);
            s6.setFade(true, 700, 255, 0);
            s6.setScale(false, 5000, (float) 1, 0);
            s6.setRespawning(false, 2000, 30, false);

            Sprite s3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            s3.setMoving(true);
            s3.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (240.0f * this.activity.density + 0.5f), (int) (280.0f * this.activity.density + 0.5f), true);
            s3.setFade(true, 800, 255, 0);
            s3.setScale(false, 5000, (float) 1, 0);
            s3.setRespawning(false, 2000, 30, false);

            Sprite s7 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e7));
            s7.setMoving(true);
            s7.setMotion(true, -135, (int) (2.8 * this.activity.density * this.speedFactor + 0.5), (int) (300.0f * this.activity.density + 0.5f), (int) (50.0f * this.activity.density + 0.5f), true);
            s7.setFade(true, 700, 255, 0);
            s7.setScale(false, 5000, (float) 1, 0);
            s7.setRespawning(false, 2000, 30, false);

            Sprite s4 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e4));
            s4.setMoving(true);
            s4.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (300.0f * this.activity.density + 0.5f), (int) (70.0f * this.activity.density + 0.5f), true);
            s4.setFade(true, 800, 255, 0);
            s4.setScale(false, 5000, (float) 1, 0);
            s4.setRespawning(false, 2000, 30, false);
            // Insertion order here differs from declaration order, and it sets the stacking order
            // when the sprites overlap.
            this.sprites.add(s1);
            this.sprites.add(s5);
            this.sprites.add(s2);
            this.sprites.add(s6);
            this.sprites.add(s3);
            this.sprites.add(s7);
            this.sprites.add(s4);
        } else if (this.countSetting.equals("normal")) {
            Sprite s1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            s1.setMoving(true);
            s1.setMotion(true, 45, (int) (3.0f * this.activity.density * this.speedFactor + 0.5f), (int) (200.0f * this.activity.density + 0.5f), (int) (200.0f * this.activity.density + 0.5f), true);
            s1.setFade(true, 500, 255, 0);
            s1.setScale(false, 5000, (float) 1, 0);
            s1.setRespawning(false, 2000, 30, false);
            Sprite s2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            s2.setMoving(true);
            s2.setMotion(true, -45, (int) (2.2 * this.activity.density * this.speedFactor + 0.5), (int) (100.0f * this.activity.density + 0.5f), (int) (100.0f * this.activity.density + 0.5f), true);
            s2.setFade(true, 800, 255, 0);
            s2.setScale(false, 5000, (float) 1, 0);
            s2.setRespawning(false, 2000, 30, false);

            Sprite s3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e5));
            s3.setMoving(true);
            s3.setMotion(true, 135, (int) (3.4 * this.activity.density * this.speedFactor + 0.5), (int) (200.0f * this.activity.density + 0.5f), (int) (200.0f * this.activity.density + 0.5f), true);
            s3.setFade(true, 900, 255, 0);
            s3.setScale(false, 5000, (float) 1, 0);
            s3.setRespawning(false, 2000, 30, false);
            Sprite s4 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e5));
            s4.setMoving(true);
            s4.setMotion(true, -135, (int) (2.8 * this.activity.density * this.speedFactor + 0.5), (int) (100.0f * this.activity.density + 0.5f), (int) (100.0f * this.activity.density + 0.5f), true);
            s4.setFade(true, 700, 255, 0);
            s4.setScale(false, 5000, (float) 1, 0);
            s4.setRespawning(false, 2000, 30, false);

            Sprite s7 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            s7.setMoving(true);
            s7.setMotion(true, 45, (int) (3.6 * this.activity.density * this.speedFactor + 0.5), (int) (50.0f * this.activity.density + 0.5f), (int) (200.0f * this.activity.density + 0.5f), true);
            s7.setFade(true, 1000, 255, 0);
            s7.setScale(false, 5000, (float) 1, 0);
            s7.setRespawning(false, 2000, 30, false);
            Sprite s8 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            s8.setMoving(true);
            s8.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (180.0f * this.activity.density + 0.5f), (int) (300.0f * this.activity.density + 0.5f), true);
            s8.setFade(true, 800, 255, 0);
            s8.setScale(false, 5000, (float) 1, 0);
            s8.setRespawning(false, 2000, 30, false);

            Sprite s5 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e6));
            s5.setMoving(true);
            s5.setMotion(true, 135, (int) (3.2 * this.activity.density * this.speedFactor + 0.5), (int) (100.0f * this.activity.density + 0.5f), (int) (250.0f * this.activity.density + 0.5f), true);
            s5.setFade(true, 400, 255, 0);
            s5.setScale(false, 5000, (float) 1, 0);
            s5.setRespawning(false, 2000, 30, false);
            Sprite s6 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e6));
            s6.setMoving(true);
            s6.setMotion(true, -135, (int) (2.4 * this.activity.density * this.speedFactor + 0.5), (int) (150.0f * this.activity.density + 0.5f), (int) (50.0f * this.activity.density + 0.5f), true);
            s6.setFade(true, 700, 255, 0);
            s6.setScale(false, 5000, (float) 1, 0);
            s6.setRespawning(false, 2000, 30, false);

            Sprite s9 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            s9.setMoving(true);
            s9.setMotion(true, 45, (int) (3.2 * this.activity.density * this.speedFactor + 0.5), (int) (150.0f * this.activity.density + 0.5f), (int) (50.0f * this.activity.density + 0.5f), true);
            s9.setFade(true, 2000, 255, 0);
            s9.setScale(false, 5000, (float) 1, 0);
            s9.setRespawning(false, 2000, 30, false);
            Sprite s10 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            s10.setMoving(true);
            s10.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (240.0f * this.activity.density + 0.5f), (int) (280.0f * this.activity.density + 0.5f), true);
            s10.setFade(true, 800, 255, 0);
            s10.setScale(false, 5000, (float) 1, 0);
            s10.setRespawning(false, 2000, 30, false);

            Sprite s11 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e7));
            s11.setMoving(true);
            s11.setMotion(true, 135, (int) (3.2 * this.activity.density * this.speedFactor + 0.5), (int) (120.0f * this.activity.density + 0.5f), (int) (200.0f * this.activity.density + 0.5f), true);
            s11.setFade(true, 1500, 255, 0);
            s11.setScale(false, 5000, (float) 1, 0);
            s11.setRespawning(false, 2000, 30, false);
            Sprite s12 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e7));
            s12.setMoving(true);
            s12.setMotion(true, -135, (int) (2.8 * this.activity.density * this.speedFactor + 0.5), (int) (300.0f * this.activity.density + 0.5f), (int) (50.0f * this.activity.density + 0.5f), true);
            s12.setFade(true, 700, 255, 0);
            s12.setScale(false, 5000, (float) 1, 0);
            s12.setRespawning(false, 2000, 30, false);

            Sprite s13 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e4));
            s13.setMoving(true);
            s13.setMotion(true, 45, (int) (3.2 * this.activity.density * this.speedFactor + 0.5), (int) (280.0f * this.activity.density + 0.5f), (int) (80.0f * this.activity.density + 0.5f), true);
            s13.setFade(true, 3000, 255, 0);
            s13.setScale(false, 5000, (float) 1, 0);
            s13.setRespawning(false, 2000, 30, false);
            Sprite s14 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e4));
            s14.setMoving(true);
            s14.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (300.0f * this.activity.density + 0.5f), (int) (70.0f * this.activity.density + 0.5f), true);
            s14.setFade(true, 800, 255, 0);
            s14.setScale(false, 5000, (float) 1, 0);
            s14.setRespawning(false, 2000, 30, false);
            this.sprites.add(s1);
            this.sprites.add(s2);
            this.sprites.add(s3);
            this.sprites.add(s4);
            this.sprites.add(s7);
            this.sprites.add(s8);
            this.sprites.add(s5);
            this.sprites.add(s6);
            this.sprites.add(s9);
            this.sprites.add(s10);
            this.sprites.add(s11);
            this.sprites.add(s12);
            this.sprites.add(s13);
            this.sprites.add(s14);
        } else if (this.countSetting.equals("high")) {
            Sprite s1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            s1.setMoving(true);
            s1.setMotion(true, 45, (int) (3.0f * this.activity.density * this.speedFactor + 0.5f), (int) (200.0f * this.activity.density + 0.5f), (int) (200.0f * this.activity.density + 0.5f), true);
            s1.setFade(true, 500, 255, 0);
            s1.setScale(false, 5000, (float) 1, 0);
            s1.setRespawning(false, 2000, 30, false);
            Sprite s2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            s2.setMoving(true);
            s2.setMotion(true, -45, (int) (2.2 * this.activity.density * this.speedFactor + 0.5), (int) (100.0f * this.activity.density + 0.5f), (int) (100.0f * this.activity.density + 0.5f), true);
            s2.setFade(true, 800, 255, 0);
            s2.setScale(false, 5000, (float) 1, 0);
            s2.setRespawning(false, 2000, 30, false);

            Sprite s5 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e5));
            s5.setMoving(true);
            s5.setMotion(true, 135, (int) (3.4 * this.activity.density * this.speedFactor + 0.5), (int) (200.0f * this.activity.density + 0.5f), (int) (200.0f * this.activity.density + 0.5f), true);
            s5.setFade(true, 900, 255, 0);
            s5.setScale(false, 5000, (float) 1, 0);
            s5.setRespawning(false, 2000, 30, false);
            Sprite s6 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e5));
            s6.setMoving(true);
            s6.setMotion(true, -135, (int) (2.8 * this.activity.density * this.speedFactor + 0.5), (int) (100.0f * this.activity.density + 0.5f), (int) (100.0f * this.activity.density + 0.5f), true);
            s6.setFade(true, 700, 255, 0);
            s6.setScale(false, 5000, (float) 1, 0);
            s6.setRespawning(false, 2000, 30, false);

            Sprite s9 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            s9.setMoving(true);
            s9.setMotion(true, 45, (int) (3.6 * this.activity.density * this.speedFactor + 0.5), (int) (50.0f * this.activity.density + 0.5f), (int) (200.0f * this.activity.density + 0.5f), true);
            s9.setFade(true, 1000, 255, 0);
            s9.setScale(false, 5000, (float) 1, 0);
            s9.setRespawning(false, 2000, 30, false);
            Sprite s10 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            s10.setMoving(true);
            s10.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (180.0f * this.activity.density + 0.5f), (int) (300.0f * this.activity.density + 0.5f), true);
            s10.setFade(true, 800, 255, 0);
            s10.setScale(false, 5000, (float) 1, 0);
            s10.setRespawning(false, 2000, 30, false);

            Sprite s13 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e6));
            s13.setMoving(true);
            s13.setMotion(true, 135, (int) (3.2 * this.activity.density * this.speedFactor + 0.5), (int) (100.0f * this.activity.density + 0.5f), (int) (250.0f * this.activity.density + 0.5f), true);
            s13.setFade(true, 400, 255, 0);
            s13.setScale(false, 5000, (float) 1, 0);
            s13.setRespawning(false, 2000, 30, false);
            Sprite s14 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e6));
            s14.setMoving(true);
            s14.setMotion(true, -135, (int) (2.4 * this.activity.density * this.speedFactor + 0.5), (int) (150.0f * this.activity.density + 0.5f), (int) (50.0f * this.activity.density + 0.5f), true);
            s14.setFade(true, 700, 255, 0);
            s14.setScale(false, 5000, (float) 1, 0);
            s14.setRespawning(false, 2000, 30, false);

            Sprite s17 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            s17.setMoving(true);
            s17.setMotion(true, 45, (int) (3.2 * this.activity.density * this.speedFactor + 0.5), (int) (150.0f * this.activity.density + 0.5f), (int) (50.0f * this.activity.density + 0.5f), true);
            s17.setFade(true, 2000, 255, 0);
            s17.setScale(false, 5000, (float) 1, 0);
            s17.setRespawning(false, 2000, 30, false);
            Sprite s18 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            s18.setMoving(true);
            s18.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (240.0f * this.activity.density + 0.5f), (int) (280.0f * this.activity.density + 0.5f), true);
            s18.setFade(true, 800, 255, 0);
            s18.setScale(false, 5000, (float) 1, 0);
            s18.setRespawning(false, 2000, 30, false);

            Sprite s21 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e7));
            s21.setMoving(true);
            s21.setMotion(true, 135, (int) (3.2 * this.activity.density * this.speedFactor + 0.5), (int) (120.0f * this.activity.density + 0.5f), (int) (200.0f * this.activity.density + 0.5f), true);
            s21.setFade(true, 1500, 255, 0);
            s21.setScale(false, 5000, (float) 1, 0);
            s21.setRespawning(false, 2000, 30, false);
            Sprite s22 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e7));
            s22.setMoving(true);
            s22.setMotion(true, -135, (int) (2.8 * this.activity.density * this.speedFactor + 0.5), (int) (300.0f * this.activity.density + 0.5f), (int) (50.0f * this.activity.density + 0.5f), true);
            s22.setFade(true, 700, 255, 0);
            s22.setScale(false, 5000, (float) 1, 0);
            s22.setRespawning(false, 2000, 30, false);

            Sprite s25 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e4));
            s25.setMoving(true);
            s25.setMotion(true, 45, (int) (3.2 * this.activity.density * this.speedFactor + 0.5), (int) (280.0f * this.activity.density + 0.5f), (int) (80.0f * this.activity.density + 0.5f), true);
            s25.setFade(true, 3000, 255, 0);
            s25.setScale(false, 5000, (float) 1, 0);
            s25.setRespawning(false, 2000, 30, false);
            Sprite s26 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e4));
            s26.setMoving(true);
            s26.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (300.0f * this.activity.density + 0.5f), (int) (70.0f * this.activity.density + 0.5f), true);
            s26.setFade(true, 800, 255, 0);
            s26.setScale(false, 5000, (float) 1, 0);
            s26.setRespawning(false, 2000, 30, false);

            Sprite s27 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            s27.setMoving(true);
            s27.setMotion(true, 45, (int) (3.0f * this.activity.density * this.speedFactor + 0.5f), (int) (200.0f * this.activity.density + 0.5f), (int) (200.0f * this.activity.density + 0.5f), true);
            s27.setFade(true, 500, 255, 0);
            s27.setScale(false, 5000, (float) 1, 0);
            s27.setRespawning(false, 2000, 30, false);

            Sprite s29 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e5));
            s29.setMoving(true);
            s29.setMotion(true, -135, (int) (2.8 * this.activity.density * this.speedFactor + 0.5), (int) (100.0f * this.activity.density + 0.5f), (int) (100.0f * this.activity.density + 0.5f), true);
            s29.setFade(true, 700, 255, 0);
            s29.setScale(false, 5000, (float) 1, 0);
            s29.setRespawning(false, 2000, 30, false);

            Sprite s30 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            s30.setMoving(true);
            s30.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (180.0f * this.activity.density + 0.5f), (int) (300.0f * this.activity.density + 0.5f), true);
            s30.setFade(true, 800, 255, 0);
            s30.setScale(false, 5000, (float) 1, 0);
            s30.setRespawning(false, 2000, 30, false);

            Sprite s33 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e6));
            s33.setMoving(true);
            s33.setMotion(true, -135, (int) (2.4 * this.activity.density * this.speedFactor + 0.5), (int) (150.0f * this.activity.density + 0.5f), (int) (50.0f * this.activity.density + 0.5f), true);
            s33.setFade(true, 700, 255, 0);
            s33.setScale(false, 5000, (float) 1, 0);
            s33.setRespawning(false, 2000, 30, false);

            Sprite s34 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            s34.setMoving(true);
            s34.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (240.0f * this.activity.density + 0.5f), (int) (280.0f * this.activity.density + 0.5f), true);
            s34.setFade(true, 800, 255, 0);
            s34.setScale(false, 5000, (float) 1, 0);
            s34.setRespawning(false, 2000, 30, false);

            Sprite s37 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e7));
            s37.setMoving(true);
            s37.setMotion(true, -135, (int) (2.8 * this.activity.density * this.speedFactor + 0.5), (int) (300.0f * this.activity.density + 0.5f), (int) (50.0f * this.activity.density + 0.5f), true);
            s37.setFade(true, 700, 255, 0);
            s37.setScale(false, 5000, (float) 1, 0);
            s37.setRespawning(false, 2000, 30, false);

            Sprite s38 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e4));
            s38.setMoving(true);
            s38.setMotion(true, -45, (int) (2.0f * this.activity.density * this.speedFactor + 0.5f), (int) (300.0f * this.activity.density + 0.5f), (int) (70.0f * this.activity.density + 0.5f), true);
            s38.setFade(true, 800, 255, 0);
            s38.setScale(false, 5000, (float) 1, 0);
            s38.setRespawning(false, 2000, 30, false);
            this.sprites.add(s1);
            this.sprites.add(s2);
            this.sprites.add(s5);
            this.sprites.add(s6);
            this.sprites.add(s9);
            this.sprites.add(s10);
            this.sprites.add(s13);
            this.sprites.add(s14);
            this.sprites.add(s17);
            this.sprites.add(s18);
            this.sprites.add(s21);
            this.sprites.add(s22);
            this.sprites.add(s25);
            this.sprites.add(s26);
            this.sprites.add(s27);
            this.sprites.add(s29);
            this.sprites.add(s30);
            this.sprites.add(s33);
            this.sprites.add(s34);
            this.sprites.add(s37);
            this.sprites.add(s38);
        }
    }
    Matrix matrix;
    /**
     * Raw list of Sprite objects, cast at every use. Code that iterates it must expect the whole
     * list to be replaced by onSharedPreferenceChanged between frames.
     */
    ArrayList sprites;
    int baseSize;

    /**
     * Paints one frame onto the given canvas: a solid color, then the background stretched to the
     * full canvas, then each sprite with its own transform and alpha. save and restore keep the
     * canvas state the same for any later drawing.
     */
    void drawFrame(Canvas canvas) {
        canvas.save();
        // The solid fill is drawn first, so any transparent area of the background shows this
        // color instead of the previous frame.
        canvas.drawColor(Color.parseColor("#F772A7"));
        // The source rectangle is the whole bitmap and the destination is the whole canvas, so the
        // aspect ratio is not kept when the two differ.
        canvas.drawBitmap(this.activity.background, new Rect(0, 0, this.activity.background.getWidth(), this.activity.background.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), this.bitmapPaint);
        for (int i = 0; i < this.sprites.size(); i++) {
            // Each sprite gets a new matrix. The order is scale, then rotate, then translate:
            // scaling and rotating about the bitmap center keep the sprite centered, and the
            // translate moves its top-left corner to (x, y). Example: a 100×100 bitmap at scale
            // 0.5 shrinks about the point (50, 50).
            Matrix matrix = new Matrix();
            matrix.postScale(((Sprite) this.sprites.get(i)).scale, ((Sprite) this.sprites.get(i)).scale, ((Sprite) this.sprites.get(i)).bitmap.getWidth() / 2, ((Sprite) this.sprites.get(i)).bitmap.getHeight() / 2);
            matrix.postRotate(((Sprite) this.sprites.get(i)).rotation, ((Sprite) this.sprites.get(i)).bitmap.getWidth() / 2, ((Sprite) this.sprites.get(i)).bitmap.getHeight() / 2);
            matrix.postTranslate(((Sprite) this.sprites.get(i)).x, ((Sprite) this.sprites.get(i)).y);
            // One paint is shared by all sprites, so its alpha must be set again before each draw.
            // Otherwise a sprite would inherit the previous sprite's alpha.
            this.spritePaint.setAlpha(((Sprite) this.sprites.get(i)).alpha);
            canvas.drawBitmap(((Sprite) this.sprites.get(i)).bitmap, matrix, this.spritePaint);
        }
        canvas.restore();
    }

    /**
     * Draws and posts one frame, then advances the sprites and schedules the next frame. Drawing
     * comes before updating, so each frame shows the positions computed at the end of the previous
     * call.
     */
    void drawOnce() {
        // The holder is fetched on every call because the surface can change between frames.
        this.surfaceHolder = getSurfaceHolder();
        this.lockedCanvas = null;
        try {
            // lockCanvas can return null when the surface is not ready. In that case nothing is
            // drawn, but the sprites still advance below.
            this.lockedCanvas = this.surfaceHolder.lockCanvas();
            if (this.lockedCanvas != null) {
                drawFrame(this.lockedCanvas);
                drawOverlay(this.lockedCanvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlocking happens in finally, so a canvas that was locked is always posted even if
            // drawing threw. An IllegalArgumentException from posting is ignored.
            if (this.lockedCanvas != null) {
                try {
                    this.surfaceHolder.unlockCanvasAndPost(this.lockedCanvas);
                } catch (IllegalArgumentException iae) {

                }
            }
        }
        // Any pending post is removed before a new one is added, so at most one copy of frameLoop
        // waits on the handler even when drawOnce is called from several places.
        this.activity.handler.removeCallbacks(this.frameLoop);
        // While the visible flag is false, nothing is updated or reposted, and the loop stays
        // stopped until another caller invokes drawOnce.
        if (this.activity.visible) {
            updateSprites(this.lockedCanvas);
            // The 20 ms delay counts from the end of this call, so the real frame interval is 20
            // ms plus the time spent drawing and updating.
            this.activity.handler.postDelayed(this.frameLoop, 20);
        }
    }

    /**
     * Advances each sprite by one step. Hidden sprites only count down toward a random respawn.
     * Visible sprites move, rotate, scale and fade according to their flags. The canvas parameter
     * is not read.
     */
    public void updateSprites(Canvas c) {
        for (int i = 0; i < this.sprites.size(); i++) {
            // This method reads hidden but never sets it, so a sprite stays in one branch or the
            // other until other code changes the flag.
            if (!((Sprite) this.sprites.get(i)).hidden) {
                // A sprite that is still on screen after moving skips the reset below
                movement:
                {
                    // The movement step applies only to moving sprites. Rotation, scaling and
                    // fading below run for every visible sprite, moving or not.
                    if (((Sprite) this.sprites.get(i)).moving) {
                        // The angle is in degrees, and the step is split into x and y parts. On
                        // screen coordinates y grows downward, so angle 45 moves right and down.
                        // Example: at speed 12, angle 45 adds about 8.49 to both x and y.
                        float x = ((float) Math.cos(Math.toRadians(((Sprite) this.sprites.get(i)).angle))) * ((Sprite) this.sprites.get(i)).speed;
                        float y = ((float) Math.sin(Math.toRadians(((Sprite) this.sprites.get(i)).angle))) * ((Sprite) this.sprites.get(i)).speed;
                        ((Sprite) this.sprites.get(i)).x = ((Sprite) this.sprites.get(i)).x + x;
                        ((Sprite) this.sprites.get(i)).y = ((Sprite) this.sprites.get(i)).y + y;
                        // A sprite counts as on screen while its top-left corner lies within one
                        // bitmap size of the surface edges. Example: for a 1080-wide surface and a
                        // 100-wide bitmap, x must be in [-100, 1180). The bounds use the unscaled
                        // bitmap size.
                        if (!(((Sprite) this.sprites.get(i)).x >= ((float) (this.activity.surfaceWidth + ((Sprite) this.sprites.get(i)).bitmap.getWidth())))
                                && !(((Sprite) this.sprites.get(i)).y >= ((float) (this.activity.surfaceHeight + ((Sprite) this.sprites.get(i)).bitmap.getHeight())))
                                && !(((Sprite) this.sprites.get(i)).x < ((float) (0 - ((Sprite) this.sprites.get(i)).bitmap.getWidth())))
                                && !(((Sprite) this.sprites.get(i)).y < ((float) (0 - ((Sprite) this.sprites.get(i)).bitmap.getHeight())))) {
                            ((Sprite) this.sprites.get(i)).onScreen = true;
                            break movement;
                        }
                        // A sprite that has just left the bounds is moved only if it was on screen
                        // last step. Afterwards rotation, scale and alpha are reset to
                        // nextRotation, nextScale and maxAlpha, and onScreen is reset to
                        // nextOnScreen, which overrides the value just computed.
                        if (((Sprite) this.sprites.get(i)).onScreen) {
                            // Random.nextInt needs a positive bound. The new corner is chosen so
                            // that the scaled bitmap starts within the surface; for example, a
                            // 1080-wide surface and a 200-wide bitmap at scale 1 give x in [0,
                            // 880).
                            if (((Sprite) this.sprites.get(i)).wrapAround) {
                                ((Sprite) this.sprites.get(i)).x = (float) this.activity.random.nextInt((int) (((float) this.activity.surfaceWidth) - (((Sprite) this.sprites.get(i)).scale * ((float) ((Sprite) this.sprites.get(i)).bitmap.getWidth()))));
                                ((Sprite) this.sprites.get(i)).y = (float) this.activity.random.nextInt((int) (((float) this.activity.surfaceHeight) - (((Sprite) this.sprites.get(i)).scale * ((float) ((Sprite) this.sprites.get(i)).bitmap.getHeight()))));
                                ((Sprite) this.sprites.get(i)).onScreen = true;
                            } else {
                                ((Sprite) this.sprites.get(i)).x = ((Sprite) this.sprites.get(i)).startX;
                                ((Sprite) this.sprites.get(i)).y = ((Sprite) this.sprites.get(i)).startY;
                                // Without wrapping, the sprite returns to its start point.
                                // onScreen then records whether that start point itself lies
                                // inside the same bounds used above.
                                if (((Sprite) this.sprites.get(i)).x >= ((float) (this.activity.surfaceWidth + ((Sprite) this.sprites.get(i)).bitmap.getWidth()))) {
                                    ((Sprite) this.sprites.get(i)).onScreen = false;
                                } else if (((Sprite) this.sprites.get(i)).y >= ((float) (this.activity.surfaceHeight + ((Sprite) this.sprites.get(i)).bitmap.getHeight()))) {
                                    ((Sprite) this.sprites.get(i)).onScreen = false;
                                } else if (((Sprite) this.sprites.get(i)).x < ((float) (0 - ((Sprite) this.sprites.get(i)).bitmap.getWidth()))) {
                                    ((Sprite) this.sprites.get(i)).onScreen = false;
                                } else if (((Sprite) this.sprites.get(i)).y < ((float) (0 - ((Sprite) this.sprites.get(i)).bitmap.getHeight()))) {
                                    ((Sprite) this.sprites.get(i)).onScreen = false;
                                } else {
                                    ((Sprite) this.sprites.get(i)).onScreen = true;
                                }
                            }
                        }
                        ((Sprite) this.sprites.get(i)).rotation = ((Sprite) this.sprites.get(i)).nextRotation;
                        ((Sprite) this.sprites.get(i)).scale = ((Sprite) this.sprites.get(i)).nextScale;
                        ((Sprite) this.sprites.get(i)).alpha = ((Sprite) this.sprites.get(i)).maxAlpha;
                        ((Sprite) this.sprites.get(i)).onScreen = ((Sprite) this.sprites.get(i)).nextOnScreen;
                    }
                }
                // The rotation step is applied every call with no limit, so the rotation value
                // keeps growing or shrinking. drawFrame passes it straight to postRotate in
                // degrees.
                if (((Sprite) this.sprites.get(i)).rotating) {
                    if (((Sprite) this.sprites.get(i)).clockwise) {
                        ((Sprite) this.sprites.get(i)).rotation += ((Sprite) this.sprites.get(i)).rotationStep;
                    } else {
                        ((Sprite) this.sprites.get(i)).rotation -= ((Sprite) this.sprites.get(i)).rotationStep;
                    }
                }
                // By default, scale bounces between 0 and 1 by scaleStep. Mode 1 only shrinks: on
                // reaching 0 it jumps to 1 and steps down again. Mode 2 only grows: on reaching 1
                // it jumps to 0 and steps up.
                if (((Sprite) this.sprites.get(i)).scaling) {
                    // Example for mode 1 with a step of 0.25: 1, 0.75, 0.5, 0.25, 0. At 0 the
                    // scale snaps to 1 and the step below takes it to 0.75, so a scale of exactly
                    // 1 is not kept for a frame.
                    if (((Sprite) this.sprites.get(i)).scale <= 0.0f) {
                        // Scale is at most 0 here, so the random bounds are at least the full
                        // surface width and height.
                        if (((Sprite) this.sprites.get(i)).wrapAround) {
                            ((Sprite) this.sprites.get(i)).x = (float) this.activity.random.nextInt((int) (((float) this.activity.surfaceWidth) - (((Sprite) this.sprites.get(i)).scale * ((float) ((Sprite) this.sprites.get(i)).bitmap.getWidth()))));
                            ((Sprite) this.sprites.get(i)).y = (float) this.activity.random.nextInt((int) (((float) this.activity.surfaceHeight) - (((Sprite) this.sprites.get(i)).scale * ((float) ((Sprite) this.sprites.get(i)).bitmap.getHeight()))));
                        }
                        ((Sprite) this.sprites.get(i)).scalingUp = true;
                        if (((Sprite) this.sprites.get(i)).scaleMode == 1) {
                            ((Sprite) this.sprites.get(i)).scalingUp = false;
                            ((Sprite) this.sprites.get(i)).scale = 1.0f;
                        }
                    } else if (((Sprite) this.sprites.get(i)).scale >= 1.0f) {
                        ((Sprite) this.sprites.get(i)).scalingUp = false;
                        // Mode 2 mirrors mode 1: from 1 the scale snaps to 0 and the step below
                        // makes it one scaleStep.
                        if (((Sprite) this.sprites.get(i)).scaleMode == 2) {
                            ((Sprite) this.sprites.get(i)).scalingUp = true;
                            ((Sprite) this.sprites.get(i)).scale = 0.0f;
                        }
                    }
                    // The step is applied after the bound checks, so a value can overshoot 0 or 1
                    // by less than one step before it turns around.
                    if (((Sprite) this.sprites.get(i)).scalingUp) {
                        ((Sprite) this.sprites.get(i)).scale += ((Sprite) this.sprites.get(i)).scaleStep;
                    } else {
                        ((Sprite) this.sprites.get(i)).scale -= ((Sprite) this.sprites.get(i)).scaleStep;
                    }
                }
                // Fading uses limits one alphaStep inside 0 and maxAlpha. Example in default mode
                // with maxAlpha 255 and step 51: 255, 204, 153, 102, 51, then at 51 the direction
                // turns and alpha climbs back to 255.
                if (((Sprite) this.sprites.get(i)).fading) {
                    // Reaching the lower limit counts as a fade-out finished. A wrapping sprite
                    // jumps to a new random spot while it is nearly invisible.
                    if (((Sprite) this.sprites.get(i)).alpha <= ((Sprite) this.sprites.get(i)).alphaStep) {
                        if (((Sprite) this.sprites.get(i)).wrapAround) {
                            ((Sprite) this.sprites.get(i)).x = (float) this.activity.random.nextInt((int) (((float) this.activity.surfaceWidth) - (((Sprite) this.sprites.get(i)).scale * ((float) ((Sprite) this.sprites.get(i)).bitmap.getWidth()))));
                            ((Sprite) this.sprites.get(i)).y = (float) this.activity.random.nextInt((int) (((float) this.activity.surfaceHeight) - (((Sprite) this.sprites.get(i)).scale * ((float) ((Sprite) this.sprites.get(i)).bitmap.getHeight()))));
                        }
                        ((Sprite) this.sprites.get(i)).fadingUp = true;
                        // Mode 1 only fades out: alpha snaps to maxAlpha, then the step below
                        // lowers it, so with step 51 the cycle runs 204, 153, 102, 51 and then 204
                        // again.
                        if (((Sprite) this.sprites.get(i)).fadeMode == 1) {
                            ((Sprite) this.sprites.get(i)).fadingUp = false;
                            ((Sprite) this.sprites.get(i)).alpha = ((Sprite) this.sprites.get(i)).maxAlpha;
                        }
                    } else if (((Sprite) this.sprites.get(i)).alpha >= ((Sprite) this.sprites.get(i)).maxAlpha - ((Sprite) this.sprites.get(i)).alphaStep) {
                        ((Sprite) this.sprites.get(i)).fadingUp = false;
                        // Mode 2 only fades in: from the top, alpha snaps to 0 and the step below
                        // raises it to one alphaStep.
                        if (((Sprite) this.sprites.get(i)).fadeMode == 2) {
                            ((Sprite) this.sprites.get(i)).fadingUp = true;
                            ((Sprite) this.sprites.get(i)).alpha = 0;
                        }
                    }
                    // Paint alpha is 0 to 255, so maxAlpha and alphaStep should keep the result in
                    // that range in every mode.
                    if (((Sprite) this.sprites.get(i)).fadingUp) {
                        ((Sprite) this.sprites.get(i)).alpha += ((Sprite) this.sprites.get(i)).alphaStep;
                    } else {
                        ((Sprite) this.sprites.get(i)).alpha -= ((Sprite) this.sprites.get(i)).alphaStep;
                    }
                }
            } else {
                // When the countdown reaches 0 or less, the sprite gets a random position and the
                // countdown resets to respawnDelay. The subtraction of 20 matches the 20 ms frame
                // delay. Example: a delay of 2000 takes 100 more calls before the next jump.
                if (((Sprite) this.sprites.get(i)).respawnCountdown <= 0) {
                    ((Sprite) this.sprites.get(i)).x = (float) this.activity.random.nextInt((int) (((float) this.activity.surfaceWidth) - (((Sprite) this.sprites.get(i)).scale * ((float) ((Sprite) this.sprites.get(i)).bitmap.getWidth()))));
                    ((Sprite) this.sprites.get(i)).y = (float) this.activity.random.nextInt((int) (((float) this.activity.surfaceHeight) - (((Sprite) this.sprites.get(i)).scale * ((float) ((Sprite) this.sprites.get(i)).bitmap.getHeight()))));
                    ((Sprite) this.sprites.get(i)).respawnCountdown = ((Sprite) this.sprites.get(i)).respawnDelay;
                }
                ((Sprite) this.sprites.get(i)).respawnCountdown -= 20;
            }
        }
    }

    // Nothing is drawn over the sprites.
    void drawOverlay(Canvas c) {
    }

    /**
     * Touch events must be enabled here, or the framework never calls onTouchEvent for this
     * engine.
     */
    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        setTouchEventsEnabled(true);
    }

    /**
     * After this runs, the sprite bitmaps are gone, so no frame may be drawn with this list again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frames and setting changes are stopped before the bitmaps are recycled, so no queued
        // frame draws a recycled bitmap and no later change rebuilds the sprites. The null check
        // lets a second pass skip bitmaps that were already released.
        this.activity.preferences.unregisterOnSharedPreferenceChangeListener(this);
        // Removing frameLoop stops the animation, because only drawOnce reposts it.
        this.activity.handler.removeCallbacks(this.frameLoop);
        for (int i = 0; i < this.sprites.size(); i++) {
            if (((Sprite) this.sprites.get(i)).bitmap != null) {
                ((Sprite) this.sprites.get(i)).bitmap.recycle();
                ((Sprite) this.sprites.get(i)).bitmap = null;
            }
        }
    }

    /**
     * Scrolling between home-screen pages counts as proof that the wallpaper is showing. If the
     * visible flag was cleared, it is set again and the frame loop restarts. Otherwise the loop is
     * already running and nothing else is done.
     */
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        if (!this.activity.visible) {
            this.activity.visible = true;
            drawOnce();
        }
    }

    /**
     * Ignores which key changed and reloads every setting, the background and the full sprite
     * list. The constructor relies on this by passing a null key. The loop keeps running and
     * simply picks up the new list on its next frame.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        this.pictureSetting = sharedPreferences.getString("optionOne", this.activity.getString(R.string.firstPicture));
        this.settingsEnabled = sharedPreferences.getBoolean("optionEight", true);
        this.countSetting = sharedPreferences.getString("optionTwo", this.activity.getString(R.string.firstNumber));
        this.speedSetting = sharedPreferences.getString("optionThree", this.activity.getString(R.string.firstSpeed));
        // Display metrics are read again because the orientation may have changed since the last
        // call.
        this.activity.displayHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        this.activity.displayWidth = this.activity.getResources().getDisplayMetrics().widthPixels;

        // A new list is installed before buildSprites runs, so old and new sprites are never
        // mixed. The old list is only dropped, and its bitmaps are not recycled here.
        if (this.sprites != null) {
            this.sprites = null;
        }
        this.sprites = new ArrayList();

        // A square display assigns no new id, so the previous picture stays in use even when the
        // picture setting has changed.
        if (this.activity.displayHeight > this.activity.displayWidth) {
            this.pictureId = this.activity.getResources().getIdentifier(this.pictureSetting, "drawable", this.activity.getPackageName());
        } else {
            if (this.activity.displayHeight < this.activity.displayWidth) {
                this.pictureId = this.activity.getResources().getIdentifier("l" + this.pictureSetting, "drawable", this.activity.getPackageName());
            }
        }
        // The background is swapped in place on the shared activity, and the next drawFrame
        // stretches the new bitmap.
        this.activity.background = BitmapFactory.decodeResource(this.activity.getResources(), this.pictureId);
        // Speed must be set before buildSprites below, because the sprite motion values are
        // computed from speedFactor when the sprites are built.
        if (this.speedSetting.equals("normal")) {
            this.speedFactor = 2;
        } else if (this.speedSetting.equals("slow")) {
            this.speedFactor = 1;
        } else if (this.speedSetting.equals("fast")) {
            this.speedFactor = 4;
        }
        // The settings and count values read above feed straight into the new sprite list.
        buildSprites();
    }

    /**
     * Chooses the background from the surface shape rather than the display shape, shifts sprite
     * start positions when the orientation flips, and records the new surface size that
     * updateSprites uses for bounds and random placement.
     */
    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        // The picture name is read from preferences on every change instead of from
        // pictureSetting, so it matches the stored value even before the listener has run.
        String pictureName = this.activity.preferences.getString("optionOne", this.activity.getString(R.string.firstPicture));
        int backgroundId;
        // A square surface takes the portrait branch here, unlike the constructor, where a square
        // display loads no new picture.
        if (width > height) {
            backgroundId = this.activity.getResources().getIdentifier("l" + pictureName, "drawable", this.activity.getPackageName());
            this.activity.background = BitmapFactory.decodeResource(this.activity.getResources(), backgroundId);
            // The first surface change only sets scaleReady. After that, a change from portrait
            // to landscape doubles each startX and one back to portrait halves it, and x jumps to
            // the new start. A startX of 300 becomes 600, then 300 again.
            if (this.activity.scaleReady && this.activity.surfaceWidth <= this.activity.surfaceHeight) {
                for (int i = 0; i < this.sprites.size(); i++) {
                    ((Sprite) this.sprites.get(i)).startX *= 2.0f;
                    ((Sprite) this.sprites.get(i)).x = ((Sprite) this.sprites.get(i)).startX;
                }
            } else {
                // Reached on the first surface change, and also on a landscape-to-landscape
                // change. Start positions are left alone in both cases.
                this.activity.scaleReady = true;
            }
        } else {
            backgroundId = this.activity.getResources().getIdentifier(pictureName, "drawable", this.activity.getPackageName());
            this.activity.background = BitmapFactory.decodeResource(this.activity.getResources(), backgroundId);
            // Halving applies only when the previous surface was wider than tall, which undoes an
            // earlier doubling.
            if (this.activity.scaleReady && this.activity.surfaceWidth > this.activity.surfaceHeight) {
                for (int i = 0; i < this.sprites.size(); i++) {
                    ((Sprite) this.sprites.get(i)).startX /= 2.0f;
                    ((Sprite) this.sprites.get(i)).x = ((Sprite) this.sprites.get(i)).startX;
                }
            } else {
                // Reached on the first surface change, and also on a portrait-to-portrait resize.
                this.activity.scaleReady = true;
            }
        }
        // These become the bounds for the on-screen test and the random placement in
        // updateSprites.
        this.activity.surfaceHeight = height;
        this.activity.surfaceWidth = width;
        getSurfaceHolder();
        // Clearing the canvas reference makes sure the next drawOnce starts from a fresh
        // lockCanvas.
        this.lockedCanvas = null;
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
    }

    /**
     * Once the surface is gone, no frame can be drawn. The loop stays stopped until a visibility
     * or offset change calls drawOnce again.
     */
    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        // drawOnce posts a new frame only while this flag is true, so clearing it before removing
        // the callback keeps the loop stopped.
        this.activity.visible = false;
        this.activity.handler.removeCallbacks(this.frameLoop);
    }

    /**
     * Only ACTION_UP is handled, so a settings screen opens when the finger is lifted and not on
     * every move.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The toggle is read fresh from preferences, so a change made in settings applies
                // to the next tap even before the listener has updated the field.
                this.settingsEnabled = this.activity.preferences.getBoolean("optionEight", true);
                this.touchX = event.getX();
                this.touchY = event.getY();
                // The hit area is a fixed 155 by 155 box at the top-left corner, in raw pixels
                // that do not scale with density. For example, a lift at (100, 140) counts and one
                // at (160, 10) does not.
                if (this.touchX <= 155.0f && this.touchY <= 155.0f && this.settingsEnabled) {
                    // This static flag is set before the launch, so other code can see that the
                    // settings screen was opened from a tap.
                    WallpaperActivity.openSettings = true;
                    Intent intent = new Intent(this.activity, WallpaperSettings.class);
                    // The context is a service rather than an Activity, and Android needs
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.activity.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The framework calls this when the wallpaper is shown or hidden. The flag written here is the
     * one drawOnce checks before each repost.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        this.activity.visible = visible;
        if (visible) {
            // Showing the wallpaper draws at once and starts the 20 ms loop.
            drawOnce();
        } else {
            // Hiding it only removes the pending frame. Sprite state is kept, so the animation
            // resumes where it left off.
            this.activity.handler.removeCallbacks(this.frameLoop);
        }
    }
}
