/*
 * Covers the pack list screen: listing saved packs, creating a pack through the name dialog and
 * icon picker, opening a pack, sending a pack to WhatsApp, importing a shared JSON document, the
 * share and rate items, the exit dialog, a stored update prompt and the hidden banners. Packs go
 * into StickerPackStore through TestSupport.addPack and are saved with StickerPackSync.save
 * whenever a test needs them to survive TestSupport.restart. The screen is opened with
 * TestSupport.openList, which follows its relaunch. Dialogs are found through Robolectric's
 * latest-dialog shadows and pressed through their buttons, and the main looper is idled after a
 * press whose effect may be posted.
 */
package com.app.create.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPackListActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startHost();
    }

    @Test
    public void savedPacksAreListedAfterARestart() throws Exception {
        // Cats has six stickers, more than a preview row can show, while Dogs has none.
        TestSupport.addPack("p1", "Cats", 6);
        TestSupport.addPack("p2", "Dogs", 0);
        StickerPackSync.save(StickerPackStore.getStickerPacks(), app);
        // After the restart the list can only come from the saved file.
        TestSupport.restart();

        StickerPackListActivity list = TestSupport.openList();

        assertEquals("Cats", ((TextView) TestSupport.row(list, 0).findViewById(R.id.sticker_pack_title)).getText().toString());
        assertEquals("Dogs", ((TextView) TestSupport.row(list, 1).findViewById(R.id.sticker_pack_title)).getText().toString());
        LinearLayout previewRow = (LinearLayout) TestSupport.row(list, 0).findViewById(R.id.sticker_packs_list_item_image_list);
        int thumb = app.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // The expected thumbnail count is the row's measured width over the preview size, clamped
        // to the range 1 to 5; for example, a 400 px row with 64 px thumbnails gives 6, so 5 are
        // shown, and all of them are available among the six stickers.
        assertEquals(Math.min(5, Math.max(previewRow.getMeasuredWidth() / thumb, 1)), previewRow.getChildCount());
    }

    @Test
    public void savingAndReadingBackKeepsThePackAndItsStickers() throws Exception {
        StickerPack pack = TestSupport.addPack("p1", "Cats", 0);
        // Two emoji on one sticker check that the list survives the save and load in order.
        pack.getStickers().add(new Sticker("a.webp", Arrays.asList("😀", "🎉")));
        StickerPackSync.save(StickerPackStore.getStickerPacks(), app);
        TestSupport.restart();

        // init reloads the store from what save wrote, since restart left it empty.
        StickerPackStore.init(app);
        StickerPack read = StickerPackStore.getStickerPackById("p1");
        assertEquals("Ann", read.getPublisher());
        assertEquals("tray_icon.png", read.getTrayImageFile());
        assertEquals("a.webp", read.getStickers().get(0).getImageFileName());
        assertEquals(Arrays.asList("😀", "🎉"), read.getStickers().get(0).getEmojis());
    }

    @Test
    public void newPackAsksNameAndCreatorThenIconAndOpensThePack() throws Exception {
        StickerPackListActivity list = TestSupport.openList();
        list.findViewById(R.id.new_sticker_pack).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Collects the dialog's EditTexts in child order, so index 0 is taken as the name field
        // and index 1 as the creator field.
        List<EditText> fields = editTexts(dialog.getWindow().getDecorView(), new ArrayList<EditText>());
        // Pressing the positive button with both fields empty must set an error on each field and
        // leave the dialog showing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(fields.get(0).getError());
        assertNotNull(fields.get(1).getError());
        assertTrue(dialog.isShowing());

        fields.get(0).setText("Holiday");
        fields.get(1).setText("Ann");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // A second dialog follows the filled-in one, and its positive button leads to the icon
        // picker; the idle lets any posted work run before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent picker = shadowOf(list).getNextStartedActivity();
        assertEquals("android.intent.action.OPEN_DOCUMENT", picker.getAction());
        assertEquals("image/*", picker.getType());
        // -1 is Activity.RESULT_OK.
        shadowOf(list).receiveResult(picker, -1, new Intent().setData(TestSupport.pickedImage(300, 200)));

        // The new pack is the only one in the store, so it is at index 0.
        StickerPack pack = StickerPackStore.getStickerPacks().get(0);
        assertEquals("Holiday", pack.getName());
        assertEquals("Ann", pack.getPublisher());
        BitmapFactory.Options tray = new BitmapFactory.Options();
        // Only outWidth and outHeight are checked: they show the 300 x 200 pick became a 96 x 96
        // tray icon.
        BitmapFactory.decodeFile(new File(pack.getFolder(app), pack.getTrayImageFile()).getPath(), tray);
        assertEquals(96, tray.outWidth);
        assertEquals(96, tray.outHeight);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the pack's identifier under the sticker_pack extra.
        assertEquals(pack.getIdentifier(), details.getStringExtra("sticker_pack"));
    }

    @Test
    public void tappingARowOpensItsPackAtOnce() throws Exception {
        TestSupport.addPack("p1", "Cats", 0);
        TestSupport.addPack("p2", "Dogs", 0);
        StickerPackListActivity list = TestSupport.openList();

        // Position 1 is p2, the second pack added; one tap opens it, with no dialog in between.
        TestSupport.row(list, 1).performClick();

        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("p2", details.getStringExtra("sticker_pack"));
    }

    @Test
    public void addingToWhatsAppNeedsThreeStickersAndSavesOnReturn() throws Exception {
        TestSupport.addPack("p1", "Cats", 3);
        TestSupport.addPack("p2", "Dogs", 2);
        StickerPackListActivity list = TestSupport.openList();

        // p1 has three stickers, which is enough to offer it to WhatsApp, and its add button sends
        // the enable intent with the pack id, the provider authority and the name.
        TestSupport.row(list, 0).findViewById(R.id.add_button_on_list).performClick();
        Intent enable = shadowOf(list).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.getAction());
        assertEquals("p1", enable.getStringExtra("sticker_pack_id"));
        assertEquals("com.app.create.stickers.stickercontentprovider", enable.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", enable.getStringExtra("sticker_pack_name"));

        File saved = new File(app.getFilesDir(), "sticker_packs.json");
        // Deleting the saved file first shows that the file is written when the returned result is
        // handled.
        saved.delete();
        // -1 is RESULT_OK, returned with no data.
        shadowOf(list).receiveResult(enable, -1, null);
        assertTrue(saved.exists());

        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // second tap on p1 takes the failure path and shows the error toast.
        shadowOf(app).checkActivities(true);
        TestSupport.row(list, 0).findViewById(R.id.add_button_on_list).performClick();
        assertEquals(app.getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());

        // p2 has two stickers, one short of three, so it gets the Invalid Action dialog instead of
        // an intent.
        TestSupport.row(list, 1).findViewById(R.id.add_button_on_list).performClick();
        assertEquals("Invalid Action", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void sharedDocumentAddsItsPacksOnce() throws Exception {
        TestSupport.addPack("p1", "Cats", 0);
        // p1 already exists as Cats, and the document brings p1 again under another name along
        // with a new p9; only p9 may be added, so the store ends with two packs and p1 keeps its
        // name.
        File document = File.createTempFile("shared", ".json");
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write(("{\"sticker_packs\":[" + packJson("p1", "Cats again") + "," + packJson("p9", "Birds") + "]}").getBytes("UTF-8"));
        }
        Intent send = new Intent(app, StickerPackListActivity.class).setAction(Intent.ACTION_SEND)
                .setType("application/json").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(document));

        // The send intent builds the list directly, without openList's relaunch step; idling lets
        // the import's results reach the list before it is read.
        StickerPackListActivity list = Robolectric.buildActivity(StickerPackListActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, StickerPackStore.getStickerPacks().size());
        assertEquals("Cats", StickerPackStore.getStickerPackById("p1").getName());
        assertEquals("Birds", ((TextView) TestSupport.row(list, 1).findViewById(R.id.sticker_pack_title)).getText().toString());
    }

    @Test
    public void shareAndRateOpenTheStoreListing() {
        StickerPackListActivity list = TestSupport.openList();
        // The support Toolbar serves as the action bar here and is found by its appcompat id.
        Toolbar toolbar = (Toolbar) list.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_share));
        // The share text and the rate target must both point at this package's store listing.
        String listing = "https://play.google.com/store/apps/details?id=com.app.create.stickers";

        shadowOf(list).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(listing));

        shadowOf(list).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(listing), rate.getData());
    }

    @Test
    public void backAsksBeforeLeaving() {
        StickerPackListActivity list = TestSupport.openList();

        list.onBackPressed();
        // The exit dialog is a support-library AlertDialog, so that class and the appcompat
        // alertTitle id are used to read it.
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", ((TextView) exit.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button keeps the list open; the positive button, on the second back press,
        // finishes it.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isFinishing());

        list.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
    }

    @Test
    public void storedUpdatePromptOpensTheNewListingAndCloses() {
        // The list reads these keys in the myprefadmob preferences at start to show an update
        // prompt; commit writes them synchronously, so they are in place before the screen opens.
        app.getSharedPreferences("myprefadmob", Context.MODE_PRIVATE).edit()
                .putString("update_type", "update").putString("version", "1.0")
                .putString("msg", "A new version is out").putString("package_name", "com.example.newer").commit();

        StickerPackListActivity list = TestSupport.openList();

        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version is out", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent uses the package name from the stored preferences.
        assertEquals(Uri.parse("market://details?id=com.example.newer"), store.getData());
        // After sending the user to the store, the list finishes.
        assertTrue(list.isFinishing());
    }

    @Test
    public void noAdUnitHidesTheBanners() {
        StickerPackListActivity list = TestSupport.openList();
        // Both banners are expected to be gone, here and on the edit screen below.
        assertEquals(View.GONE, list.findViewById(R.id.adView).getVisibility());

        // EditActivity needs the static bitmap set before it is built.
        StickerPackDetailsActivity.editBitmap = TestSupport.opaqueBitmap(50, 50);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.adView).getVisibility());
    }

    private static String packJson(String identifier, String name) {
        // Builds one pack object in the JSON layout the import reads: publisher Bo, tray_icon.png,
        // empty link and contact fields and no stickers; the values are joined without escaping,
        // so names must not contain quotes.
        return "{\"identifier\":\"" + identifier + "\",\"name\":\"" + name + "\",\"publisher\":\"Bo\","
                + "\"tray_image_file\":\"tray_icon.png\",\"publisher_email\":\"\",\"publisher_website\":\"\","
                + "\"privacy_policy_website\":\"\",\"license_agreement_website\":\"\",\"android_play_store_link\":\"\","
                + "\"stickers\":[]}";
    }

    private static List<EditText> editTexts(View view, List<EditText> found) {
        // Walks the tree depth first, appending each EditText and returning the same list, so the
        // caller gets the fields in child order.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
