/*
 * Lets the user erase parts of a sticker image with a finger and hands the result back through the
 * static StickerPackDetailsActivity.editBitmap. onCreate reads that bitmap into src, and
 * setupCanvas scales it down to the view when it is larger. It also keeps backSrc as a base with
 * old strokes baked in and shows src2, which each stroke erases by drawing its Path with
 * transparent SRC paint. Strokes are recorded in bitmap coordinates, with their widths in a
 * parallel list, so undo and redo move them between stacks and redrawPaths rebuilds src2 from
 * backSrc. On done, createResultBitmap carries the erasure over to the full-size src when it was
 * scaled. A banner ad is shown when the stored ad unit resolves to non-null.
 */
package com.app.create.stickers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Vector;

public class EditActivity extends AppCompatActivity {

    /**
     * Screen size in pixels; its width becomes viewWidth and its height becomes the container
     * height and viewHeight, which fitBitmap scales against.
     */
    private Point displaySize;
    private TouchImageView imageView;
    private RelativeLayout rl_imageView;
    private BrushImageView brushView;
    /**
     * Image as received from StickerPackDetailsActivity.editBitmap; when fitImage is set,
     * createResultBitmap erases from it at full size.
     */
    private Bitmap src;
    /**
     * src scaled to the view by fitBitmap, or src itself when no scaling was needed.
     */
    private Bitmap fittedSrc;
    /**
     * Working bitmap shown in imageView; canvas draws into it, and every erase stroke lands here.
     */
    private Bitmap src2;
    /**
     * Mutable ARGB_8888 copy of fittedSrc that also holds strokes too old to undo; redrawPaths
     * starts from it.
     */
    private Bitmap backSrc;
    private Canvas canvas;

    /**
     * 0 is idle, 1 is drawing a stroke and 2 is pinching; only mode 1 lets ACTION_MOVE add points.
     */
    private int touchmode = 0;

    private float cur_x, cur_y;

    /**
     * Brush diameter in screen pixels, set to 20 plus the width seek bar progress, so it ranges
     * from 20 to 170.
     */
    private float weight = 70f;
    /**
     * Width of the current stroke in bitmap pixels, taken as weight divided by zoom at touch down;
     * 70 at zoom 2 gives 35.
     */
    private int cur_brush_size;

    private int viewWidth, viewHeight;

    /**
     * True only when fitBitmap scaled the image; createResultBitmap then maps the erasure back
     * onto src.
     */
    private boolean fitImage = false;

    private SeekBar sb_width, sb_offset;
    /**
     * Counts moves of the current stroke up to moveThreshold; a value above 0 also means a partial
     * stroke is already drawn on src2.
     */
    private int moveCount = 0, moveThreshold = 20;
    private Path mPath;
    private Bitmap result;
    /**
     * current_line_inside means some move point fell inside the bitmap, which is needed to keep
     * the stroke; passed_move_threshold means the stroke has 20 moves, so extra fingers no longer
     * start a pinch.
     */
    private boolean current_line_inside, passed_move_threshold;

    /**
     * Distance in screen pixels between the finger and the erase point above it, 0 to 350 from the
     * offset seek bar.
     */
    private int brush_y_offset = 50;
    /**
     * Undoable strokes in bitmap coordinates, oldest first; paths_width holds each stroke's width
     * at the same index.
     */
    private ArrayList<Path> paths = new ArrayList<Path>();
    private Vector<Integer> paths_width = new Vector<Integer>();

    /**
     * Redo stack, kept in step with paths_width_undone and emptied when a new stroke starts.
     */
    private ArrayList<Path> paths_undone = new ArrayList<Path>();
    private Vector<Integer> paths_width_undone = new Vector<Integer>();
    // once this many strokes are kept, the oldest one is baked into backSrc
    private static final int MAX_UNDO_DONE = 10;

    SharedPreferences prefs;
    AdView mAdView;
    boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        stopped = false;
        // The AdView is added to the container even when no ad unit resolves; in that case the
        // container is hidden.
        final LinearLayout layout = findViewById(R.id.adView);
        mAdView = new AdView(this);
        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        // Null if the decryption throws.
        String bannerad = resolveAdUnit(prefs.getString("banner", null));
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(bannerad);
        layout.addView(mAdView);

        if (bannerad != null) {
            loadBannerTiming();
        } else {
            layout.setVisibility(View.GONE);
        }

        mPath = new Path();

        Display display = getWindowManager().getDefaultDisplay();
        displaySize = new Point();
        display.getSize(displaySize);

        // initViews must run first: it sets viewWidth and viewHeight, which fitBitmap reads inside
        // setupCanvas, and it finds brushView for updateBrushView.
        initViews();

        src = StickerPackDetailsActivity.editBitmap;
        setupCanvas();

        // Starts the brush preview at the centre of the screen.
        updateBrushView(displaySize.x / 2, displaySize.y / 2);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Returns what Crypto.decrypt gives with the KeyProvider key, or null when anything in that
     * call throws.
     */
    public String resolveAdUnit(String adUnit) {
        try {
            return Crypto.decrypt(new KeyProvider(this).getKey(), adUnit);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Pushes the touch point, the current offset and a radius of half the weight to the brush
     * preview, then redraws it.
     */
    public void updateBrushView(float x, float y) {
        brushView.offset = brush_y_offset;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.radius = weight / 2.0f;
        brushView.invalidate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopped = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopped = true;
    }

    @Override
    protected void onResume() {

        super.onResume();

        stopped = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopped = true;
    }

    /**
     * Builds the request and starts loading; on success, the current time in milliseconds is
     * stored under last_banner_timing for loadBannerTiming.
     */
    public void loadBanner(boolean isAdLoaded) {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")//android device ID
                .addTestDevice("").build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                String timestamp = Long.toString(System.currentTimeMillis());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_banner_timing", timestamp);
                editor.commit();

            }


        });
    }

    /**
     * Computes whether the last banner loaded no more than 100000 ms ago; a stored 0 means never,
     * which gives false. For example, a last load at 1,000,000 and a current time of 1,050,000
     * gives 50000 and true.
     */
    private void loadBannerTiming() {
        String Timing = prefs.getString("last_banner_timing", "0");
        long last_banner_timing = Long.parseLong(Timing);
        long banner_timing = System.currentTimeMillis() - last_banner_timing;

        loadBanner(banner_timing <= 100000L && last_banner_timing != 0);
    }

    /**
     * Finds the views and wires the listeners; the container is forced to screen height, so
     * viewHeight equals displaySize.y.
     */
    public void initViews() {

        imageView = this.findViewById(R.id.drawingImageView);
        brushView = this.findViewById(R.id.brushContainingView);
        rl_imageView = this.findViewById(R.id.rl_image_view_container);
        sb_offset = this.findViewById(R.id.sb_offset);
        sb_width = this.findViewById(R.id.sb_width);

        rl_imageView.getLayoutParams().height = displaySize.y;
        viewWidth = displaySize.x;
        viewHeight = rl_imageView.getLayoutParams().height;
        imageView.setOnTouchListener(new DrawTouchListener());
        sb_width.setMax(150);
        // Because weight = 20 + progress, the bar starts at 50 for the default weight of 70.
        sb_width.setProgress((int) (weight - 20));
        sb_width.setOnSeekBarChangeListener(new WidthSeekListener());
        sb_offset.setMax(350);
        sb_offset.setProgress(brush_y_offset);
        sb_offset.setOnSeekBarChangeListener(new OffsetSeekListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_undo) {
            undo();
            return true;
        }
        if(id == R.id.action_redo){
            redo();
            return true;
        }
        if (id == R.id.action_done) {
            drawDone();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The caller gets the image through the static field, not through the Intent, which carries no
     * data.
     */
    private void drawDone() {
        createResultBitmap();
        StickerPackDetailsActivity.editBitmap = result;
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * When the image was scaled, this builds a full-size mask that is opaque where src2 was
     * erased, by drawing src2 scaled up over white with DST_OUT. Drawing that mask with DST_OUT
     * over a copy of src clears the same spots. So a pixel at alpha 0 in src2 gives mask alpha 255
     * and result alpha 0, while an untouched pixel keeps src. When unscaled, src2 is already full
     * size and is simply copied.
     */
    private void createResultBitmap() {
        if (fitImage) {
            final Bitmap mask = Bitmap.createBitmap(src.getWidth(),
                    src.getHeight(), src.getConfig());
            final Canvas maskCanvas = new Canvas(mask);
            final Paint cPaint = new Paint();
            cPaint.setColor(Color.WHITE);
            final Rect srcR = new Rect(0, 0, src2.getWidth(), src2.getHeight());
            final Rect dstR = new Rect(0, 0, src.getWidth(), src.getHeight());
            maskCanvas.drawRect(dstR, cPaint);
            cPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            maskCanvas.drawBitmap(src2, srcR, dstR, cPaint);

            result = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                    src.getConfig());
            final Canvas resultCanvas = new Canvas(result);

            resultCanvas.drawBitmap(src, 0, 0, null);
            final Paint removePaint = new Paint();
            removePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(mask, 0, 0, removePaint);

            if (mask != null && !mask.isRecycled()) {
                mask.recycle();
            }
        } else {
            result = src2.copy(src2.getConfig(), true);
        }
    }

    private class WidthSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            weight = 20 + progress;
            updateBrushSize();
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }
    }
    private class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            brush_y_offset = progress;
            updateBrushOffset();
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }
    }
    public void updateBrushSize() {
        brushView.radius = weight / 2.0f;
        brushView.invalidate();
    }

    /**
     * Shifts the preview by the change in offset, so the bar alone moves the brush; going from 50
     * to 80 moves centerY down by 30.
     */
    public void updateBrushOffset() {
        float delta = brush_y_offset - brushView.offset;
        brushView.centerY += delta;
        brushView.offset = brush_y_offset;
        brushView.invalidate();

    }

    public float getZoom() {
        return imageView.getCurrentZoom();
    }

    public PointF getTransForm() {
        return imageView.getTransForm();
    }
    /**
     * Erases the oldest stroke, at paths index 0, into backSrc so it survives after being dropped
     * from the list; the loop runs once. Needs paths to be non-empty, and setEndPoint calls it
     * only when 10 or more are stored.
     */
    public void commitFirstLine() {

        int curLine = 0;
        Canvas cs = new Canvas(backSrc);
        while (curLine < 1) {
            int stroke = paths_width.get(curLine);
            Paint mPaint1 = new Paint();
            // A transparent colour with SRC mode replaces the covered pixels with transparency,
            // which is how each stroke erases.
            mPaint1.setColor(Color.TRANSPARENT);
            mPaint1.setStyle(Paint.Style.STROKE);
            mPaint1.setAntiAlias(true);
            mPaint1.setStrokeJoin(Paint.Join.ROUND);
            mPaint1.setStrokeCap(Paint.Cap.ROUND);
            mPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            mPaint1.setStrokeWidth(stroke);
            cs.drawPath(paths.get(curLine), mPaint1);
            curLine += 1;
        }
    }

    /**
     * Rebuilds src2 from scratch by clearing it, drawing backSrc, then replaying every kept stroke
     * with its own width. Undo needs this because an erased pixel cannot be restored any other
     * way.
     */
    public void redrawPaths() {

        // drawBitmap blends over the existing content, so src2 must be emptied first.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        canvas.drawBitmap(backSrc, 0, 0, null);
        int curLine = 0;
        while (curLine < paths.size()) {
            int stroke = paths_width.get(curLine);
            Paint mPaint1 = new Paint();
            mPaint1.setColor(Color.TRANSPARENT);
            mPaint1.setStyle(Paint.Style.STROKE);
            mPaint1.setAntiAlias(true);
            mPaint1.setStrokeJoin(Paint.Join.ROUND);
            mPaint1.setStrokeCap(Paint.Cap.ROUND);
            mPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            mPaint1.setStrokeWidth(stroke);
            canvas.drawPath(paths.get(curLine), mPaint1);
            curLine += 1;
        }
        imageView.invalidate();
    }

    private void addNewPoint(Bitmap mutableBitmap, float eventX, float eventY) {

        // After moveThreshold (20) moves, passed_move_threshold is set, and from then on the touch
        // listener keeps drawing instead of switching to pinch when a second finger lands.
        if (moveCount < moveThreshold) {
            moveCount++;
            if (moveCount == moveThreshold) {
                passed_move_threshold = true;
            }
        }

        // Uses the same mapping as addStartPoint: lift the point by the offset, then convert
        // screen to bitmap pixels with (v - trans) / zoom, truncated to int.
        float zoom = getZoom();
        eventY -= brush_y_offset;
        PointF trans = getTransForm();
        int tempY = (int) ((eventY - trans.y) / zoom);
        int tempX = (int) ((eventX - trans.x) / zoom);
        // The comparison is strict, so points on row or column 0 do not count; the start point is
        // never checked, so a stroke needs at least one move inside the bitmap to be kept.
        if (!current_line_inside) {
            if (tempX > 0 && tempX < mutableBitmap.getWidth() && tempY > 0
                    && tempY < mutableBitmap.getHeight()) {
                current_line_inside = true;
            }
        }
        mPath.lineTo((int) ((eventX - trans.x) / zoom),
                (int) ((eventY - trans.y) / zoom));

    }


    /**
     * Starts a stroke in bitmap coordinates; for example, touch x 540 with trans.x 40 at zoom 2
     * gives 250. The width fixed here applies to the whole stroke.
     */
    private void addStartPoint(float x, float y) {

        float zoom = getZoom();
        y -= brush_y_offset;
        // A new stroke makes the redo history invalid.
        if (paths_undone.size() > 0) {
            clearRedo();
        }
        PointF trans = getTransForm();
        mPath.moveTo((int) ((x - trans.x) / zoom), (int) ((y - trans.y) / zoom));
        cur_brush_size = (int)(weight / zoom);

    }

    /**
     * Keeps at most MAX_UNDO_DONE strokes: with 10 already stored, the oldest is erased into
     * backSrc and dropped before the new one is added. A fresh Path is needed because the list
     * holds this one by reference.
     */
    private void setEndPoint() {

        if (paths.size() >= MAX_UNDO_DONE) {
            commitFirstLine();
            paths.remove(0);
            paths_width.remove(0);
        }

        paths_width.add(cur_brush_size);
        paths.add(mPath);
        mPath = new Path();
    }

    /**
     * Draws the whole current path on src2 on every move, not just the new segment; erasing pixels
     * that are already clear changes nothing, so repeats are harmless.
     */
    private void drawLineOnView() {

        Paint mPaint1 = new Paint();
        mPaint1.setStrokeWidth(cur_brush_size);
        mPaint1.setColor(Color.TRANSPARENT);
        mPaint1.setStyle(Paint.Style.STROKE);
        mPaint1.setAntiAlias(true);
        mPaint1.setStrokeJoin(Paint.Join.ROUND);
        mPaint1.setStrokeCap(Paint.Cap.ROUND);
        mPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawPath(mPath, mPaint1);
        imageView.invalidate();

    }

    /**
     * Moves the newest stroke and its width onto the redo stacks and rebuilds src2, and does
     * nothing when there are no strokes; strokes already baked into backSrc cannot be undone.
     */
    public void undo() {
        int size = paths.size();
        if (size != 0) {
            paths_undone.add(paths.remove(size - 1));
            paths_width_undone.add(paths_width.remove(size - 1));
            redrawPaths();
        }
    }

    /**
     * Mirror of undo: restores the most recently undone stroke and its width, then rebuilds src2.
     */
    public void redo() {
        int size = paths_undone.size();
        if (size != 0) {
            paths.add(paths_undone.remove(size - 1));
            paths_width.add(paths_width_undone.remove(size - 1));
            redrawPaths();
        }
    }

    /**
     * Builds the bitmaps in order: fittedSrc from fitBitmap, which also sets fitImage; backSrc as
     * a mutable ARGB_8888 copy; and src2 as a blank bitmap of the same size with backSrc drawn in,
     * shown by imageView. History is cleared because old strokes no longer apply.
     */
    public void setupCanvas() {
        // Reset before fitBitmap, which sets it only when it scales.
        fitImage = false;
        canvas = null;

        fittedSrc = fitBitmap();
        backSrc = fittedSrc.copy(Bitmap.Config.ARGB_8888, true);
        src2 = Bitmap.createBitmap(backSrc.getWidth(), backSrc.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(src2);
        canvas.drawBitmap(backSrc, 0, 0, null);
        imageView.setImageBitmap(src2);

        clearHistory();
        imageView.setPan(false);
        brushView.invalidate();
    }

    public void clearHistory() {
        paths.clear();
        paths_width.clear();
        paths_undone.clear();
        paths_width_undone.clear();
    }
    public void clearRedo() {
        paths_undone.clear();
        paths_width_undone.clear();
    }
    /**
     * Scales src to fill the view width when the image is wider than tall, or the view height
     * otherwise (including square images), keeping the aspect ratio. For example, 2000x1000 in a
     * 1080-wide view gives 1080x540 at scale 0.54. If the fitted size would exceed the image, src
     * is returned unscaled and fitImage stays false; 600x800 against a height of 1920 would need
     * 1440 wide, so it is not scaled.
     */
    public Bitmap fitBitmap() {

        Bitmap resizeImage;
        float fit_width = 0.0f, fit_height = 0.0f;
        // Used only when neither src nor editBitmap is set.
        float width = 1000, height = 1000;
        if (src != null) {
            try {
                width = src.getWidth();
                height = src.getHeight();
            } catch (RuntimeException re) {
                width = StickerPackDetailsActivity.editBitmap.getWidth();
                height = StickerPackDetailsActivity.editBitmap.getHeight();
            }
        } else if (StickerPackDetailsActivity.editBitmap != null) {
            width = StickerPackDetailsActivity.editBitmap.getWidth();
            height = StickerPackDetailsActivity.editBitmap.getHeight();
        }
        if (width > height) {
            // landscape: fill the view width
            fit_width = viewWidth;
            fit_height = viewWidth * height / width;
        } else {
            // portrait: fill the view height
            fit_height = viewHeight;
            fit_width = viewHeight * width / height;
        }
        if (fit_width > width || fit_height > height) {
            // the image is smaller than the view, keep it as it is
            return src;
        }
        resizeImage = Bitmap.createBitmap((int) fit_width, (int) fit_height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizeImage);
        float scale = fit_width / width;// same for height so just width
        Matrix matrix = new Matrix();
        // fit_height equals height * scale in both branches, so this shift is zero up to rounding.
        matrix.postTranslate(0, (fit_height - height * scale) / 2);
        matrix.preScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(src, matrix, paint);
        fitImage = true;
        return resizeImage;

    }
    /**
     * Single-finger touches draw. A second finger before the move threshold cancels the partial
     * stroke and passes events to imageView for pinch zoom. After 20 moves, extra fingers are
     * ignored and drawing goes on.
     */
    private class DrawTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();
            if (event.getPointerCount() == 1 || passed_move_threshold) {

                if (action == MotionEvent.ACTION_DOWN) {

                    current_line_inside = false;
                    // Forwarded so imageView also receives the start of the gesture.
                    imageView.onTouchEvent(event);

                    touchmode = 1;
                    // Counters start fresh for each stroke.
                    moveCount = 0;
                    passed_move_threshold = false;
                    addStartPoint(event.getX(), event.getY());
                    updateBrushView(event.getX(), event.getY());

                } else if (action == MotionEvent.ACTION_MOVE) {

                    if (touchmode == 1) {

                        cur_x = event.getX();
                        cur_y = event.getY();
                        updateBrushView(cur_x, cur_y);
                        addNewPoint(src2, cur_x, cur_y);

                        //Render the new line
                        drawLineOnView();
                    }

                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {

                    // A stroke is kept only if it was drawn in mode 1 and at least one move point
                    // landed inside the bitmap; otherwise its path is discarded.
                    if (touchmode == 1 && current_line_inside) {
                        setEndPoint();
                    } else {
                        mPath.reset();
                    }

                    passed_move_threshold = false; // always at the end
                    moveCount = 0; // always at the end
                    touchmode = 0; // always at the end
                }

            } else {

                // a second finger: drop the unfinished stroke and let the view pinch
                if (moveCount > 0) {
                    // moveCount above 0 means a partial stroke is already erased on src2;
                    // replaying the kept strokes removes it.
                    redrawPaths();
                    mPath.reset();
                    moveCount = 0;
                }
                imageView.onTouchEvent(event);//actually do pinch
                // Mode 2 stops later single-finger moves from drawing until the next ACTION_DOWN.
                touchmode = 2;
            }

            // Also clears the mode when a pinch gesture ends.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                touchmode = 0; // always at the end
            }
            return true;
        }
    }
}
