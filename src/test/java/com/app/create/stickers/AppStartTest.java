/*
 * Drives the app's launch end to end under Robolectric. Each test resets the host with
 * TestSupport.startHost, builds SplashActivity from the package's launcher intent, and then gives
 * the user's answer to the storage permission request by calling onRequestPermissionsResult
 * directly. Robolectric's shadows record the requested permissions and the activities started, and
 * the assertions read that queue in order, one entry per getNextStartedActivity call. On the
 * granted path the started intent goes to TestSupport.openList, and both screens are drawn to PNG
 * by screenshot.
 */
package com.app.create.stickers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as the launcher starts it: Application, SplashActivity, the permission request
 * answered as a user would, then the started screens. Each screen reached is written as a PNG
 * under target/screens/ (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Both storage permissions, in the order the splash is expected to request them;
     * assertArrayEquals also compares order, so reordering either side fails the first test.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that the store starts unloaded and background tasks run at
        // once.
        app = TestSupport.startHost();
    }

    private SplashActivity launch() {
        // Uses the intent the package manager resolves as the launcher entry, so the splash starts
        // the way a home-screen tap would start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so the permission request
        // has already been recorded when this returns.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void grantedPermissionsOpenThePackList() throws Exception {
        SplashActivity splash = launch();
        screenshot(splash, "1-splash");
        // Both permissions are expected here because neither is granted at this point.
        assertArrayEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        // the user taps Allow
        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric records the request but never answers it, so the result is delivered by hand
        // after the grants are set on the application shadow, which keeps any later permission
        // check in agreement.
        splash.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StickerPackListActivity.class.getName(), next.getComponent().getClassName());
        // openList follows the list's own relaunch, so the activity checked below is the one that
        // stays on screen.
        StickerPackListActivity list = TestSupport.openList(next);
        assertFalse(list.isFinishing());
        screenshot(list, "2-pack-list");
    }

    @Test
    public void deniedPermissionStaysOnTheSplash() {
        SplashActivity splash = launch();
        splash.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // The denial is reported only by a toast with this exact text.
        assertEquals("Permission Denied, Please allow to proceed !", ShadowToast.getTextOfLatestToast());
        // the permission request was the only screen started
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // A second read returning null shows that nothing was started after the request.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void onlyTheMissingPermissionIsRequested() {
        // With one permission granted beforehand, the request must name only the one still
        // missing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Draws the decor view into an ARGB bitmap of the same size and writes it as a PNG, relative
     * to the working directory; the decor has a size only after setup() has laid it out, and
     * createBitmap rejects a zero width or height.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File folder = new File("target/screens");
        // mkdirs returns false when the folder already exists, so its result is ignored; if the
        // folder cannot be made, the write below throws instead.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
