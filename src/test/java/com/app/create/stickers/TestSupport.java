/*
 * Holds the host setup and the user steps the tests share, all of them static. startHost prepares
 * the Robolectric application and ends with restart, which clears StickerPackStore's static
 * stickerPacks field by reflection so that every test starts with an unloaded store. openList
 * builds the pack list twice, once from the given intent and once from the intent that first
 * instance starts. addPack loads the store, writes real WebP files into the pack's folder and
 * registers the pack, while pickedImage and opaqueBitmap supply opaque blue images.
 */
package com.app.create.stickers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** Host setup and the user's steps that the tests share. */
final class TestSupport {

    /** What the host does before the app starts; the store forgets its packs, as after a restart. */
    static Application startHost() throws Exception {
        // Robolectric sets up a new application for each test, so these settings are applied every
        // time.
        Application app = RuntimeEnvironment.getApplication();
        // a device sets it; SoLoader, reached through Fresco.initialize, needs it
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // background tasks run at once, their results on the next idle of the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // restart runs last so that the store is unloaded whatever an earlier test left in it.
        restart();
        return app;
    }

    /** The process dies: the store's packs are gone until it loads them again. */
    static void restart() throws Exception {
        // The field is looked up by name, so renaming stickerPacks makes every test fail with
        // NoSuchFieldException; passing null as the target works because the field is static.
        Field packs = StickerPackStore.class.getDeclaredField("stickerPacks");
        packs.setAccessible(true);
        packs.set(null, null);
    }

    /** The pack list as SplashActivity starts it: with no action, so it relaunches itself once. */
    static StickerPackListActivity openList() {
        // An explicit intent with a component but no action.
        return openList(new Intent(RuntimeEnvironment.getApplication(), StickerPackListActivity.class));
    }

    /** The pack list from the intent that started it, following its relaunch. */
    static StickerPackListActivity openList(Intent started) {
        // setup takes the first instance through resume, and the intent it starts along the way is
        // used to build the instance the tests use.
        StickerPackListActivity first = Robolectric.buildActivity(StickerPackListActivity.class, started).setup().get();
        Intent relaunch = shadowOf(first).getNextStartedActivity();
        StickerPackListActivity list = Robolectric.buildActivity(StickerPackListActivity.class, relaunch).setup().get();
        // Idling lets results posted to the main looper fill the list before any rows are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The row views of the list, laid out. */
    static View row(StickerPackListActivity list, int position) {
        RecyclerView recyclerView = (RecyclerView) list.findViewById(R.id.sticker_pack_list);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so asking
        // for a row beyond the visible area throws here.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A pack in the store with the given number of sticker files in its folder. */
    static StickerPack addPack(String identifier, String name, int stickerCount) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // init runs first so that the store is loaded before the pack is added.
        StickerPackStore.init(app);
        // Publisher Ann and tray file tray_icon.png are the values the tests compare against.
        StickerPack pack = new StickerPack(identifier, name, "Ann", "tray_icon.png", "", "", "", "", "");
        File folder = pack.getFolder(app);
        folder.mkdirs();
        for (int i = 0; i < stickerCount; i++) {
            String fileName = "sticker" + i + ".webp";
            try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
                // Each sticker is a 512 x 512 opaque WebP written at quality 80; the tray file
                // named on the pack is never written.
                opaqueBitmap(512, 512).compress(Bitmap.CompressFormat.WEBP, 80, out);
            }
            // Each sticker gets an empty emoji list.
            pack.getStickers().add(new Sticker(fileName, new ArrayList<String>()));
        }
        StickerPackStore.addStickerPack(pack);
        return pack;
    }

    /** An image file, as a picker hands it back. */
    static Uri pickedImage(int width, int height) throws Exception {
        // The temporary file is never deleted, so each call leaves one PNG in the temp folder.
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            opaqueBitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static Bitmap opaqueBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Opaque blue everywhere, so an erased pixel reads alpha 0 and Color.BLUE marks unchanged
        // picture pixels.
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    /**
     * The private constructor keeps the class as a holder of static helpers.
     */
    private TestSupport() {
    }
}
