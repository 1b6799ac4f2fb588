/*
 * Plays the reading side of the app's content provider through the app's own ContentResolver. Each
 * test adds a pack with real WebP files through TestSupport and saves the store with
 * StickerPackSync.save. The tests then query the metadata and stickers paths and open files
 * through the stickers_asset path. The first test restarts the store before any query, so the
 * answers are checked against what was saved rather than against packs still held in memory.
 */
package com.app.create.stickers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

/** WhatsApp's part, played with the app's own ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
    /**
     * Scheme and provider authority; each query appends its own path.
     */
    private static final String PROVIDER = "content://com.app.create.stickers.stickercontentprovider/";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startHost();
    }

    @Test
    public void whatsAppReadsASavedPack() throws Exception {
        // Three stickers give the files sticker0 to sticker2, with publisher Ann and tray file
        // tray_icon.png as set by TestSupport.addPack.
        StickerPack pack = TestSupport.addPack("p1", "Cats", 3);
        StickerPackSync.save(StickerPackStore.getStickerPacks(), app);
        TestSupport.restart();
        ContentResolver resolver = app.getContentResolver();

        // try-with-resources closes each cursor; the metadata for one pack is read from its first
        // row.
        try (Cursor metadata = resolver.query(Uri.parse(PROVIDER + "metadata/p1"), null, null, null, null)) {
            assertTrue(metadata.moveToFirst());
            assertEquals("Cats", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("Ann", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_publisher")));
            assertEquals("tray_icon.png", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        try (Cursor stickers = resolver.query(Uri.parse(PROVIDER + "stickers/p1"), null, null, null, null)) {
            // One row per sticker in the order they were added, so the last row is sticker2.webp.
            assertEquals(3, stickers.getCount());
            stickers.moveToLast();
            assertEquals("sticker2.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
        }
        File sticker = new File(pack.getFolder(app), "sticker2.webp");
        try (InputStream in = resolver.openInputStream(Uri.parse(PROVIDER + "stickers_asset/p1/sticker2.webp"))) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            // Reads byte by byte until -1 to collect the whole stream for comparison with the file
            // on disk.
            for (int b; (b = in.read()) != -1; ) {
                read.write(b);
            }
            assertArrayEquals(Files.readAllBytes(sticker.toPath()), read.toByteArray());
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void onlyThePacksOwnFilesOpen() throws Exception {
        TestSupport.addPack("p1", "Cats", 1);
        StickerPackSync.save(StickerPackStore.getStickerPacks(), app);
        // The encoded %2F keeps ../ inside one path segment, so the requested name reaches outside
        // the pack's folder toward sticker_packs.json; the test passes only if opening it throws
        // FileNotFoundException.
        app.getContentResolver().openInputStream(Uri.parse(PROVIDER + "stickers_asset/p1/..%2Fsticker_packs.json"));
    }
}
