/*
 * Lists the user's sticker packs from StickerPackStore in a RecyclerView, and lets the user open a
 * pack, send it to WhatsApp, or create a new one. Creation runs through a name dialog, an icon
 * dialog and the system document picker, whose result comes back in onActivityResult. The activity
 * also loads a banner ad and an interstitial ad, whose unit ids are decrypted from preferences,
 * and skips loads made within 100 s of the last stored load time. A pack click shows a ready
 * interstitial and opens the pack when the ad closes. At start it may show an update dialog
 * instead of the list; icons load off the main thread on each resume, and packs are saved on
 * pause, on destroy and after WhatsApp returns.
 */
package com.app.create.stickers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Main activity for viewing sticker packs. It contains a list of "sticker packs", which contain stickers.
 */
public class StickerPackListActivity extends AppCompatActivity implements StickerPackClickListener {

    /**
     * Request code for the WhatsApp enable-pack intent; its result makes onActivityResult either
     * show a validation error or save the packs.
     */
    private static final int ADD_PACK = 200;
    /**
     * Only compared in onActivityResult, where a matching result calls clearFirstRunFlag.
     */
    private static final int WRITE_EXTERNAL_PERMISSION_REQUEST_CODE = 1114;
    /**
     * Set in onResume and cancelled in onPause, so at most one icon load is live per visible
     * period.
     */
    PackIconsTask loadTask;
    FrameLayout newPackButton;
    /**
     * selectMode stays 0 until onItemClick sets it to 1, and openPackDetails does nothing while it
     * is 0. selectedIndex holds the clicked position until the interstitial closes.
     */
    int selectMode = 0, selectedIndex;
    private LinearLayoutManager layoutManager;
    private RecyclerView stickerList;
    private StickerPackAdapter adapter;
    /**
     * Same list object handed to the adapter and to PackIconsTask, so icons set in the background
     * show after notifyDataSetChanged. It stays null when the update dialog replaces the list.
     */
    ArrayList<StickerPack> stickerPacks;
    /**
     * Request code for the document picker that returns the new pack's icon image.
     */
    private static final int SELECT_ICON = 2319;
    public static Context appContext;
    /**
     * Static so the typed name and creator survive the round trip to the image picker. They are
     * read back in onActivityResult for SELECT_ICON.
     */
    public static String pendingName;
    public static String pendingCreator;

    SharedPreferences prefs;
    LinearLayout adContainer;
    AdView adView;
    /**
     * Set false in onCreate and onResume, and true in onPause, onStop and onDestroy. onItemClick
     * uses it to avoid showing an interstitial when the activity is not in front.
     */
    boolean isStopped;


    // Interstitial Ad
    private InterstitialAd interstitialAd;

    /**
     * Shared with every adapter built in showStickerPacks; the adapter calls it when the user asks
     * to add a pack to WhatsApp.
     */
    private final StickerPackAdapter.OnPackActionListener packActionListener = new StickerPackAdapter.OnPackActionListener() {
        @Override
        public void onAddToWhatsApp(StickerPack stickerPack) {
            // WhatsApp is only asked to enable packs with three or more stickers. For example, a
            // pack with 2 stickers gets the explanatory dialog and no intent is sent.
            if (stickerPack.getStickers().size() >= 3) {
                Intent intent = new Intent();
                intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                intent.putExtra("sticker_pack_id", stickerPack.getIdentifier());
                // The authority tells WhatsApp which content provider to query for the pack with
                // this id, so it has to match the app's provider declaration.
                intent.putExtra("sticker_pack_authority", "com.app.create.stickers.stickercontentprovider");
                intent.putExtra("sticker_pack_name", stickerPack.getName());
                try {
                    // Started for a result so the ADD_PACK branch of onActivityResult can report a
                    // validation error or save the packs.
                    StickerPackListActivity.this.startActivityForResult(intent, ADD_PACK);
                } catch (ActivityNotFoundException e) {
                    // Thrown when no installed app handles the action, for example when WhatsApp
                    // is absent; the user gets a toast instead of a crash.
                    Toast.makeText(StickerPackListActivity.this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                }
            } else {
                AlertDialog dialog = new AlertDialog.Builder(StickerPackListActivity.this)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                di.dismiss();
                            }
                        })
                        .create();
                dialog.setTitle("Invalid Action");
                dialog.setMessage("In order to be applied to WhatsApp, the sticker pack must have at least 3 stickers. Please add more stickers first.");
                // Not cancelable, so only the Ok button closes the dialog.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    };

    /**
     * Static, and holds the activity only through a WeakReference, so a running load does not keep
     * a destroyed activity alive. If the activity is gone, both steps skip their work.
     */
    static class PackIconsTask extends AsyncTask<List<StickerPack>, Void, List<StickerPack>> {

        private final WeakReference<StickerPackListActivity> activityRef;

        PackIconsTask(StickerPackListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @SafeVarargs
        @Override
        protected final List<StickerPack> doInBackground(List<StickerPack>... params) {
            // Only the first list passed to execute is processed.
            List<StickerPack> stickerPacks = params[0];
            StickerPackListActivity activity = activityRef.get();
            if (activity == null) {
                return stickerPacks;
            }

            for (StickerPack stickerPack : stickerPacks) {
                // Mutates each pack in place on the background thread; the list itself is returned
                // unchanged for onPostExecute.
                stickerPack.setIcons(IconLoader.loadIcons(activity, stickerPack.identifier));
            }

            return stickerPacks;
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPacks) {
            // AsyncTask skips onPostExecute for a task cancelled in onPause, so a refresh only
            // happens for loads that ran to completion.
            StickerPackListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Uses the adapter that this activity's showStickerPacks call set.
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Second step of pack creation: the dialog can only be closed by its button, which stores the
     * texts and opens the picker.
     */
    private void showIconPickerDialog(final EditText nameInput, final EditText creatorInput) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick your pack's icon image");
        builder.setMessage("Now you will pick the new sticker pack's icon image.").setCancelable(false).setPositiveButton("Let's go", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The texts are read when the button is pressed, after the name dialog has already
                // checked that both are non-empty.
                openImagePicker(nameInput.getText().toString(), creatorInput.getText().toString());
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    private void openImagePicker(String stickerPackName, String creatorName)
    {
        // ACTION_OPEN_DOCUMENT is used because onActivityResult takes a persistable read
        // permission on the returned URI. That permission lets the icon be read again after the
        // app restarts.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        // Saved in static fields because the picker result arrives later in onActivityResult with
        // only the image URI.
        pendingName = stickerPackName;
        pendingCreator = creatorName;
        this.startActivityForResult(intent, SELECT_ICON);


    }

    /**
     * Final creation step: builds a pack with a random UUID id, registers it in StickerPackStore,
     * and opens its details screen. The details screen is flagged as newly created.
     */
    private void createStickerPack(String stickerPackName, String creatorName, Uri imgUri)
    {
        // Built from this app's package name, so each pack links back to the app's own store page.
        String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        String packID = UUID.randomUUID().toString();
        // The four empty strings fill StickerPack constructor arguments that have no value at
        // creation time.
        StickerPack pack = new StickerPack(packID, stickerPackName, creatorName, imgUri, "", "", "", "", this, playStoreLink);
        StickerPackStore.addStickerPack(pack);
        Intent intent = new Intent(this, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", packID);
        intent.putExtra("isNewlyCreated", true);
        startActivity(intent);

    }

    /**
     * Tries the store app's market URI first. If nothing handles it, the same listing opens as a
     * web URL.
     */
    private void openPlayStoreListing(String packageId) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="

        + packageId));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try
        {
            startActivity(marketIntent);

            // Returning here keeps the web fallback for the failure case only.
            return;
        }
        catch (ActivityNotFoundException e)
        {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,

                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageId));

            // Not wrapped in a try, so this throws if no browser handles the URL either.
            startActivity(webIntent);

        }
    }


    /**
     * Acts only after a click has set selectMode to 1. This matters because the interstitial's
     * onAdClosed also calls it. The index must still be valid in stickerPacks.
     */
    private void openPackDetails(int selectedItem) {
        if (selectMode == 1) {
            StickerPack stickerPack = stickerPacks.get(selectedItem);
            Intent intent = new Intent(this, StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button", true);
            intent.putExtra("sticker_pack", stickerPack.identifier);

            startActivity(intent);
        }
    }

    /**
     * First step of pack creation: asks for name and creator, and moves on to the icon dialog only
     * when both are filled.
     */
    private void showNewPackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Create New Sticker Pack");

        // Prompt user with a text box asking for the new pack name and an ok button
        builder.setMessage("Please specify title and creator for the pack.");

        LinearLayout fieldsLayout = new LinearLayout(this);
        fieldsLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText nameInput = new EditText(this);
        nameInput.setLines(1);
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same params object serves both fields. It gives 50 px side margins and 10 px below
        // each field.
        fieldParams.setMargins(50,0,50,10);
        nameInput.setLayoutParams(fieldParams);
        nameInput.setHint("Sticker Pack Name");
        nameInput.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        fieldsLayout.addView(nameInput);


        final EditText creatorInput = new EditText(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            creatorInput.setAutofillHints("name");
        }
        creatorInput.setLines(1);
        creatorInput.setLayoutParams(fieldParams);
        creatorInput.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        creatorInput.setHint("Creator Name");

        fieldsLayout.addView(creatorInput);
        builder.setView(fieldsLayout);

        builder.setCancelable(false);

        // The listener is null here and replaced after show. An AlertDialog button given a
        // listener through the builder always dismisses the dialog, but this one must stay open on
        // invalid input.
        builder.setPositiveButton("OK", null);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton only returns the button once the dialog has been shown, so this has to follow
        // dialog.show().
        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        button.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both fields are checked separately so each empty one shows its own error. If
                    // both are empty, both get errors.
                    if (TextUtils.isEmpty(nameInput.getText()))
                    {
                        nameInput.setError("Package name is required!");
                    }
                    if (TextUtils.isEmpty(creatorInput.getText()))
                    {
                        creatorInput.setError("Creator is required!");
                    }
                    if (!TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(creatorInput.getText()))
                    {
                        dialog.dismiss();
                        showIconPickerDialog(nameInput, creatorInput);                     }

                }
            }
        );


        creatorInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter on a hardware key, or the keyboard's Done action, submits like the OK
                // button. Both branches return false, so the default editor handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    button.performClick();
                    return false;
                }

                return false;
            }
        });
    }

    /**
     * Writes the flag only when the stored value is false or absent, and the value it writes is
     * false.
     */
    private void clearFirstRunFlag() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (!settings.getBoolean("isAlreadyShown", false)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isAlreadyShown", false);
            editor.commit();
        }

    }

    /**
     * Sets how many preview thumbnails each row shows, from the width of the first visible row.
     * The count is at least 1 and at most 5. For example, a 600 px row with a 100 px minimum gives
     * 6 columns, so 5 previews; a 250 px row gives 2, and a 50 px row gives 0, which is raised to
     * 1.
     */
    private void updateGridSpan() {
        int preferredMinThumbSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        StickerPackAdapter.StickerPackViewHolder viewHolder = (StickerPackAdapter.StickerPackViewHolder) stickerList.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition());
        // No view holder exists before the first layout or when the list is empty, so the count is
        // left unchanged then.
        if (viewHolder != null) {
            int itemViewWidth = viewHolder.previewRow.getMeasuredWidth();
            int maxNumberOfColumns = Math.max(itemViewWidth / preferredMinThumbSize, 1);
            int maxNumberOfPreviewImages = 5;
            adapter.setPreviewImageCount(Math.min(maxNumberOfPreviewImages, maxNumberOfColumns));
        }
    }

    /**
     * The stored timing must parse as a decimal long, or Long.parseLong throws. A load within the
     * last 100000 ms gives true; the default "0" means never loaded and gives false.
     */
    private void checkBannerAd() {
        String lastLoadedBanner = prefs.getString("last_banner_timing", "0");
        long lastLoaded = Long.parseLong(lastLoadedBanner);
        long currentMilis = System.currentTimeMillis();
        long difference = currentMilis - lastLoaded;
        boolean isAdLoaded = difference <= 100000L && lastLoaded != 0L;

        loadBannerAd(isAdLoaded);
    }

    /**
     * Loads an interstitial only if the last recorded load is more than 100000 ms old or never
     * happened. The decrypted ad unit key must also be at least two characters long; a failed
     * decryption gives null and skips the load.
     */
    private void loadInterstitialAd() {
        String lastLoadedInterstial = prefs.getString("last_interstial_timing", "0");
        long lastLoaded = Long.parseLong(lastLoadedInterstial);
        long currentMilis = System.currentTimeMillis();
        long difference = currentMilis - lastLoaded;
        // The ad unit id is stored encrypted under "key" and is decrypted on every call.
        String key = decryptKey(prefs.getString("key", null));
        if ((difference > 100000L || lastLoaded == 0L) && key != null && key.length() > 1) {
            prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(key);
            final AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("").build();
            // Load ads into Interstitial Ads
            interstitialAd.loadAd(adRequest);
            // The listener's onAdLoaded records the load time that gates the 100 s check above.
            // onAdClosed opens the pack picked in onItemClick.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    String timestamp = Long.toString(System.currentTimeMillis());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last_interstial_timing", timestamp);
                    editor.commit();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    openPackDetails(selectedIndex);

                }
            });
        }

    }

    /**
     * Decrypts with the key bytes from KeyProvider. Any exception, including one caused by a
     * missing stored value, is printed and turned into null, which callers use to skip ads.
     */
    public String decryptKey(String encrypted) {
        try {
            KeyProvider keyProvider = new KeyProvider(this);
            byte[] keyBytes = keyProvider.getKey();
            return Crypto.decrypt(keyBytes, encrypted);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the update message read from preferences. OK opens the store listing for the stored
     * package name and closes this activity.
     */
    public void showUpdateDialog(final Context context, final boolean cancelable) {
        android.support.v7.app.AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new android.support.v7.app.AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        else
            builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(MyApplication.getPrefString(this, "msg")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                openPlayStoreListing(MyApplication.getPrefString(context, "package_name"));
                dialog.dismiss();
                finish();
            }
        });
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        // Handles every key event while the dialog shows. Back dismisses it and, for a mandatory
        // update (cancelable false), also finishes the activity. Returning true for all keys
        // consumes them.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // When user pushes back button, we dismiss the dialog, and finish the host activity unless the dialog was cancelable
                    dialog.dismiss();
                    if (!cancelable) {
                        finish();
                    }
                    return true;
                }
                return true;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called by the adapter when a pack row is tapped.
     */
    @Override
    public void onItemClick(View view, int position) {

        selectedIndex = position;

        // Lets openPackDetails act; it is also called later from the interstitial's onAdClosed.
        selectMode = 1;
        // Show a ready interstitial first; otherwise open the pack right away
        if (interstitialAd != null && interstitialAd.isLoaded() && !isStopped) {
            interstitialAd.show();
        } else {
            openPackDetails(selectedIndex);
        }
    }

    /**
     * Builds a fresh adapter for the list and a vertical layout manager. It registers the activity
     * as the row click listener.
     */
    public void showStickerPacks(List<StickerPack> stickerPackList) {
        adapter = new StickerPackAdapter(stickerPackList, packActionListener);
        stickerList.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stickerList.setLayoutManager(layoutManager);

        ViewTreeObserver viewTreeObserver = stickerList.getViewTreeObserver();
        // Row widths are only known after layout, so the preview count is recomputed on every
        // global layout pass. The listener is never removed.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateGridSpan();

            }


        });
        adapter.setClickListener(this);
    }

    /**
     * Loads the banner into adView and stores the time of each successful load under
     * "last_banner_timing", which checkBannerAd reads. The boolean argument is not read here.
     */
    public void loadBannerAd(boolean isAdLoaded) {

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first keeps results flowing to any fragments.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PACK) {
            // A cancelled result with data shows its validation error and returns before saving.
            // Every other result saves the current packs.
            if (resultCode == RESULT_CANCELED && data != null) {
                Toast.makeText(this, data.getStringExtra("validation_error"), Toast.LENGTH_LONG).show();
                return;
            }
            StickerPackSync.save(StickerPackStore.getStickerPacks(), this);
        } else if (data != null && requestCode == SELECT_ICON)
        {
            // Only reached when the picker returned data. The URI must grant persistable read
            // access, which ACTION_OPEN_DOCUMENT results do.
            Uri imgUri = data.getData();
            getContentResolver().takePersistableUriPermission(imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Uses the name and creator stored by openImagePicker before the picker started.
            createStickerPack(pendingName, pendingCreator, imgUri);
        } else if (requestCode == WRITE_EXTERNAL_PERMISSION_REQUEST_CODE)
        {
            clearFirstRunFlag();
        }
    }

    /**
     * Replaces the default back behaviour with a confirmation. Yes finishes this activity and
     * every activity below it with the same affinity.
     */
    @Override
    public void onBackPressed() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_pack_list);

        // The store is set up before anything reads packs from it later in this method.
        StickerPackStore.init(this);
        Fresco.initialize(this);
        // Kept in a static field so code without an activity reference can use the application
        // context.
        appContext = getApplicationContext();
        SoLoader.init(this, false);


        isStopped = false;
        adContainer = findViewById(R.id.adView);
        adView = new AdView(this);
        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        // The banner unit id is stored encrypted under "banner". If it cannot be decrypted the key
        // is null and the container is hidden instead of loading.
        String key = decryptKey(prefs.getString("banner", null));
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(key);
        adContainer.addView(adView);


        if (key != null) {
            checkBannerAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }

        loadInterstitialAd();

        String currentVersion = MyApplication.getPrefString(this, "version");
        // An update dialog replaces the list only when the stored version is "1.0" and update_type
        // contains "update". "update" gives a dismissible dialog and "mustupdate" a mandatory one.
        // In this branch stickerList and stickerPacks stay null, which onResume checks.
        if (MyApplication.getPrefString(this, "update_type").contains("update") && currentVersion.equals("1.0")) {
            if (MyApplication.getPrefString(this, "update_type").equals("update"))
                showUpdateDialog(this, true);
            else if (MyApplication.getPrefString(this, "update_type").equals("mustupdate"))
                showUpdateDialog(this, false);
        }
        else
        {
            stickerList = findViewById(R.id.sticker_pack_list);
            stickerPacks = StickerPackStore.getStickerPacks();
            showStickerPacks(stickerPacks);
            // A pack shared into the app arrives as ACTION_SEND with a stream URI. StickerPackSync
            // handles it once the list is in place.
            if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                Bundle extras = getIntent().getExtras();
                if (extras.containsKey(Intent.EXTRA_STREAM)) {
                    Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        StickerPackSync.handleSharedUri(uri, this);
                    }
                }
            }
        }

        // Wired in both branches above, so pack creation is reachable even while the update dialog
        // is showing.
        newPackButton = findViewById(R.id.new_sticker_pack);
        newPackButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showNewPackDialog();
            }

        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.toolbar_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStopped = true;
        // Saves the current packs as the activity is destroyed.
        StickerPackSync.save(StickerPackStore.getStickerPacks(), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        Intent intent;
        // Share sends a plain-text message with this app's store link through a chooser. Rate
        // opens the store page URL directly.
        if (menuItem.getItemId() == R.id.action_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

            sendIntent.putExtra(Intent.EXTRA_TEXT, "Create Personal Sticker For Whatsapp" + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());

            intent = Intent.createChooser(sendIntent, "Choose one");
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.action_rate) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStopped = true;
        // Saves packs each time the activity leaves the foreground. It then cancels any icon load
        // so it cannot outlive this visible period.
        StickerPackSync.save(StickerPackStore.getStickerPacks(), this);


        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
        // Starts a new interstitial load unless one is already loaded and waiting.
        if(!(interstitialAd != null && interstitialAd.isLoaded() ))
            loadInterstitialAd();

        // An intent without an action restarts this activity once with a non-null action and
        // finishes this copy. The relaunched instance has an action, so it does not loop.
        if(getIntent().getAction() == null) {
            Intent intent = new Intent(this, StickerPackListActivity.class);
            intent.setAction("Already created");
            startActivity(intent);
            finish();
        }
        // Each resume reloads icons for the current list, because onPause cancelled the previous
        // task. Under the update dialog no list was set up, so there is nothing to load.
        if (stickerPacks != null) {
            loadTask = new PackIconsTask(this);
            loadTask.execute(stickerPacks);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps onItemClick from showing an interstitial while the activity is not visible.
        isStopped = true;
    }
}
