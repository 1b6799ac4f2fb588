/*
 * Checks the eraser screen by sending synthetic touches straight to its drawing image view. open
 * passes the source picture through the static StickerPackDetailsActivity.editBitmap, builds
 * EditActivity and idles the main looper. stroke and send build MotionEvents, and alphaShown reads
 * the alpha of the bitmap the image view currently shows. The Done item is expected to write its
 * result back into the same static field, so that field is both input and output. Every picture is
 * opaque blue, so alpha 0 marks an erased pixel and 255 an untouched one.
 */
package com.app.create.stickers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Both fields are set by open and read by the helpers, so open must run before stroke, send or
     * alphaShown.
     */
    private EditActivity edit;
    private View image;

    @Before
    public void setUp() throws Exception {
        // The returned application is not needed here; the call is made for its store reset and
        // its synchronous background tasks.
        TestSupport.startHost();
    }

    private void open(Bitmap picture) {
        // The activity takes its picture from this static field rather than from an intent, so the
        // field must be set before the build.
        StickerPackDetailsActivity.editBitmap = picture;
        edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Idling runs the work the activity posted while starting, so the shown bitmap exists
        // before the first touch.
        shadowOf(Looper.getMainLooper()).idle();
        image = edit.findViewById(R.id.drawingImageView);
    }

    @Test
    public void strokeErasesAndUndoRedoAndDoneHandItBack() {
        open(TestSupport.opaqueBitmap(200, 200));

        // the brush lands 50 px (the offset bar's start) above the finger
        stroke(150, 400);
        // alphaShown reads the shown bitmap in its own pixels: a finger on row 150 erases row 100,
        // and the finger's own row keeps full alpha.
        assertEquals(0, alphaShown(100, 100));
        assertEquals(255, alphaShown(100, 150));

        // Undo brings back the stroke's pixels and redo erases them again, each checked on the
        // shown bitmap.
        shadowOf(edit).clickMenuItem(R.id.action_undo);
        assertEquals(255, alphaShown(100, 100));
        shadowOf(edit).clickMenuItem(R.id.action_redo);
        assertEquals(0, alphaShown(100, 100));

        // Done stores its result in the same static field that open wrote.
        shadowOf(edit).clickMenuItem(R.id.action_done);
        Bitmap result = StickerPackDetailsActivity.editBitmap;
        assertEquals(200, result.getWidth());
        assertEquals(200, result.getHeight());
        assertEquals(0, Color.alpha(result.getPixel(100, 100)));
        // Row 190 lies well below the erased row 100 and stays opaque.
        assertEquals(255, Color.alpha(result.getPixel(100, 190)));
    }

    @Test
    public void pictureLargerThanTheScreenKeepsItsFullSize() {
        open(TestSupport.opaqueBitmap(1000, 1400));
        // The shown bitmap is a scaled copy, and scale converts shown pixels to picture pixels; if
        // the shown width were 320, scale would be 0.32 and shown point (100, 100) would be
        // picture point (312, 312).
        float scale = shown().getWidth() / 1000f;

        stroke(150, 400);
        shadowOf(edit).clickMenuItem(R.id.action_done);

        Bitmap result = StickerPackDetailsActivity.editBitmap;
        // Done returns the full 1000 x 1400 picture, not the scaled copy shown on screen.
        assertEquals(1000, result.getWidth());
        assertEquals(1400, result.getHeight());
        assertEquals(0, Color.alpha(result.getPixel((int) (100 / scale), (int) (100 / scale))));
        // Picture row 1300 lies far below the stroke in picture pixels, so it stays opaque.
        assertEquals(255, Color.alpha(result.getPixel((int) (100 / scale), 1300)));
    }

    @Test
    public void widthAndOffsetBarsShapeTheStroke() {
        open(TestSupport.opaqueBitmap(200, 200));
        ((SeekBar) edit.findViewById(R.id.sb_width)).setProgress(10);
        ((SeekBar) edit.findViewById(R.id.sb_offset)).setProgress(100);

        // A finger on row 200 that erases row 100 shows the offset bar at 100 moves the brush 100
        // px up.
        stroke(200, 400);

        assertEquals(0, alphaShown(100, 100));
        // 30 px wide: 20 px off the line stays, as does the line under the default offset
        assertEquals(255, alphaShown(100, 120));
        assertEquals(255, alphaShown(100, 150));
    }

    @Test
    public void strokeOutsideThePictureLeavesNoHistory() {
        open(TestSupport.opaqueBitmap(200, 200));
        stroke(150, 400);
        // The second stroke runs along screen row 600, well below the 200 px picture, and must add
        // no history entry, so the single undo below removes the first stroke.
        stroke(600, 400);

        shadowOf(edit).clickMenuItem(R.id.action_undo);

        // Row 100 coming back opaque shows the undo reached the first stroke.
        assertEquals(255, alphaShown(100, 100));
    }

    @Test
    public void pinchZoomsAndTheScreenFollowsThePixelMapping() {
        Bitmap picture = TestSupport.opaqueBitmap(200, 200);
        // Columns 100 to 199 are painted red so the render below shows where bitmap column 100
        // lands.
        for (int y = 0; y < 200; y++) {
            for (int x = 100; x < 200; x++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        open(picture);

        // the fingers move apart from 40 px to 80 px around (120, 100): zoom 2, translation (-120, -100)
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer 0 goes down, pointer 1 joins 40 px to its right, the two move apart to 80 px,
        // and then they lift in reverse order; the pointer index packed into the action with
        // ACTION_POINTER_INDEX_SHIFT marks pointer 1 as the one going down or up.
        send(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        send(down, MotionEvent.ACTION_MOVE, 80, 100, 160, 100);
        send(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 100, 160, 100);
        send(down, MotionEvent.ACTION_UP, 80, 100);
        // A spread from 40 to 80 px gives the ratio 80 / 40 = 2.
        assertEquals(2f, edit.getZoom(), 0.001f);

        // bitmap x 100, where red starts, is drawn at screen x 100 * 2 - 120 = 80
        Bitmap screen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the view rather than reading its bitmap applies the view's image matrix, so this
        // checks what is actually on screen.
        image.draw(new Canvas(screen));
        // Screen x 70 maps back to bitmap x (70 + 120) / 2 = 95, which is still blue; x 90 maps to
        // 105, which is red; row 140 maps to bitmap row 120.
        assertEquals(Color.BLUE, screen.getPixel(70, 140));
        assertEquals(Color.RED, screen.getPixel(90, 140));

        // a finger at screen y 190 erases bitmap row (190 - 50 + 100) / 2 = 120
        stroke(190, 260);
        // The stroke from screen x 20 to 260 covers bitmap columns (20 + 120) / 2 = 70 to (260 +
        // 120) / 2 = 190, which includes 150; row 160 is 40 bitmap rows below the erased row 120.
        assertEquals(0, alphaShown(150, 120));
        assertEquals(255, alphaShown(150, 160));
    }

    /** One finger from x 20 to x endX along screen row y. */
    private void stroke(float y, float endX) {
        // Moves in 20 px steps from x 20, so endX 400 sends moves at 20, 40, and so on up to 400,
        // and then lifts at endX; all the events share one down time, as a single gesture does.
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, 20, y);
        for (float x = 20; x <= endX; x += 20) {
            send(down, MotionEvent.ACTION_MOVE, x, y);
        }
        send(down, MotionEvent.ACTION_UP, endX, y);
    }

    /** A touch on the picture with one point per finger: x, y, x, y. */
    private void send(long downTime, int action, float... points) {
        // Points come in x, y pairs, so n floats give n / 2 pointers with ids 0, 1 and so on; ids
        // stay the same across events, which lets the view track each finger through a pinch.
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        // Meta state, button state, edge flags, source and flags are zero and the precision is 1;
        // eventTime is the current time, and the shared downTime ties the events into one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        // Dispatching to the image view rather than the activity keeps the coordinates in the
        // view's own frame.
        image.dispatchTouchEvent(event);
        // recycle returns the event to the platform's pool once it has been dispatched.
        event.recycle();
    }

    private Bitmap shown() {
        // The cast holds only while the image view shows a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    private int alphaShown(int x, int y) {
        return Color.alpha(shown().getPixel(x, y));
    }
}
