/*
 * Gate screen that makes sure both storage permissions are granted before moving on, asking only
 * for the missing ones on API 23 and up. openNextScreen then writes the strings from the native
 * BannerAd and InterstitialAd into the myprefadmob preferences, under banner and key, when
 * PermissionHelper reports a grant. Otherwise it writes empty strings after a 3 second wait.
 * Either way it then opens StickerPackListActivity and finishes. EditActivity reads the banner
 * entry from the same preferences.
 */
package com.app.create.stickers;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class SplashActivity extends AppCompatActivity {

    PermissionHelper helper;

    String[] allPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Single-permission arrays, used when the other permission is already granted.
     */
    String[] writePermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] readPermission = {Manifest.permission.READ_EXTERNAL_STORAGE};
    boolean permissionsGranted;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        prefs = this.getSharedPreferences("myprefadmob", MODE_PRIVATE);

        // Below API 23, permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getStoragePermissionState() != 0) {
                requestStoragePermissions();
            } else {
                openNextScreen();
            }
        } else {
            openNextScreen();
        }

    }

    private void openNextScreen() {
        helper = new PermissionHelper(getApplicationContext());
        permissionsGranted = helper.isGranted();

        if (permissionsGranted) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("banner",  BannerAd());
            editor.putString("key",  InterstitialAd());
            // commit writes synchronously, so the values are stored before the next activity
            // starts.
            editor.commit();

            Intent mainIntent = new Intent(this, StickerPackListActivity.class);
            startActivity(mainIntent);
            finish();
        } else {
            // Without a grant, waits 3000 ms before blanking the ad entries and moving on.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("banner",  "");
                    editor.putString("key",  "");
                    editor.commit();

                    Intent mainIntent = new Intent(SplashActivity.this, StickerPackListActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    finish();
                }
            }, 3000);

        }
    }

    static {
        // Loads native-lib when the class loads, which must happen before BannerAd or
        // InterstitialAd is called.
        System.loadLibrary("native-lib");
    }

    public static native String InterstitialAd();

    public static native String BannerAd();

    // 0: both granted, 1: only write granted, 2: only read granted, 3: none granted
    private int getStoragePermissionState() {
        int checkWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int checkRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if ((checkWrite == PackageManager.PERMISSION_GRANTED) && (checkRead == PackageManager.PERMISSION_GRANTED)) {
            return 0;
        } else if (checkWrite == PackageManager.PERMISSION_GRANTED) {
            return 1;
        } else if (checkRead == PackageManager.PERMISSION_GRANTED) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Requests only what is missing: state 3 asks for both, state 1 (write granted) asks for read,
     * and state 2 asks for write; state 0 returns without asking. Request code 1 is matched in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        String[] permissions = null;

        if (getStoragePermissionState() == 3) {
            permissions = allPermissions;
        } else if (getStoragePermissionState() == 1) {
            permissions = readPermission;
        } else if (getStoragePermissionState() == 2) {
            permissions = writePermission;
        } else {
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result is checked, so when both permissions were requested, the
                // write permission decides. An empty array, as when the request is interrupted,
                // counts as denied. On denial, the toast shows and the screen stays without a new
                // request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openNextScreen();
                } else {
                    Toast.makeText(this, "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
