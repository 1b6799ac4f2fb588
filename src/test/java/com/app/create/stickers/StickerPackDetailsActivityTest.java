/*
 * Follows one sticker along the whole adding path. A row tap opens the details screen, the add
 * button asks for an image, the picked image goes to EditActivity, and Done returns to the details
 * screen. Each step is taken by reading the next started intent from Robolectric and building the
 * next activity from it, and results are delivered by hand with receiveResult. The test ends by
 * checking that the new file is WebP, 512 x 512 and under 100 KB, that it shows in the grid, and
 * that it is still in the store after a reload.
 */
package com.app.create.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerPackDetailsActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startHost();
    }

    @Test
    public void addedStickerIsSavedInWhatsAppFormatAndShown() throws Exception {
        TestSupport.addPack("p1", "Cats", 1);
        StickerPackListActivity list = TestSupport.openList();
        TestSupport.row(list, 0).performClick();
        // The details screen is built from the intent the row tap started, so it gets the pack
        // extra the list put there.
        StickerPackDetailsActivity details = Robolectric.buildActivity(StickerPackDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        details.findViewById(R.id.add_sticker).performClick();
        Intent picker = shadowOf(details).getNextStartedActivity();
        // The picker is expected to accept any image type.
        assertEquals("image/*", picker.getType());
        // The returned 300 x 200 PNG is not square, so the 512 x 512 check below shows the sticker
        // is fitted to a square.
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestSupport.pickedImage(300, 200)));

        Intent editIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editIntent.getComponent().getClassName());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        // Idling lets the edit screen finish its startup work before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(edit).clickMenuItem(R.id.action_done);
        // Done must report RESULT_OK, and its result intent is handed back to the details screen
        // unchanged.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(details).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        StickerPack pack = StickerPackStore.getStickerPackById("p1");
        assertEquals(2, pack.getStickers().size());
        File file = new File(pack.getFolder(app), pack.getStickers().get(1).getImageFileName());
        // The first 12 bytes are the RIFF header, whose bytes 8 to 11 hold the WEBP tag.
        byte[] header = new byte[12];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(header);
        }
        assertEquals("WEBP", new String(header, 8, 4, "US-ASCII"));
        // The limit is 100 * 1024 = 102400 bytes.
        assertTrue(file.length() < 100 * 1024);
        Bitmap sticker = BitmapFactory.decodeFile(file.getPath());
        assertEquals(512, sticker.getWidth());
        assertEquals(512, sticker.getHeight());
        // Two grid children: the pack's original sticker and the new one.
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.sticker_grid)).getChildCount());

        // Clearing and then reloading the store shows the new sticker was saved, not just kept in
        // memory.
        TestSupport.restart();
        StickerPackStore.init(app);
        assertEquals(2, StickerPackStore.getStickerPackById("p1").getStickers().size());
    }
}
