/*
 * Stores all packs as a single JSON file in app-private storage, shaped as {"sticker_packs":
 * [{identifier, name, ..., stickers: [{image_file, emojis: [...]}]}]}. save rewrites the whole
 * file from the list it is given, and load parses that file when the store is initialised.
 * handleSharedUri parses a shared document with the same read routine and merges its new packs
 * into StickerPackStore. Only metadata is written, and errors are logged rather than thrown.
 */
package com.app.create.stickers;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves every pack, with its stickers, to one JSON file in the app's storage and reads it back.
 * A document of the same format shared into the app (MIME type application/json) is imported.
 */
public class StickerPackSync {
    private static final String FILE_NAME = "sticker_packs.json";

    public static void save(List<StickerPack> stickerPacks, Context context) {
        // MODE_PRIVATE replaces any earlier contents, so the list passed in must hold every pack
        // that should survive.
        try (OutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
            JSONArray packs = new JSONArray();
            for (StickerPack pack : stickerPacks) {
                JSONArray stickers = new JSONArray();
                for (Sticker sticker : pack.getStickers()) {
                    stickers.put(new JSONObject()
                            .put("image_file", sticker.getImageFileName())
                            .put("emojis", new JSONArray(sticker.getEmojis())));
                }
                packs.put(new JSONObject()
                        .put("identifier", pack.getIdentifier())
                        .put("name", pack.getName())
                        .put("publisher", pack.getPublisher())
                        .put("tray_image_file", pack.getTrayImageFile())
                        .put("publisher_email", pack.getPublisherEmail())
                        .put("publisher_website", pack.getPublisherWebsite())
                        .put("privacy_policy_website", pack.getPrivacyPolicyWebsite())
                        .put("license_agreement_website", pack.getLicenseAgreementWebsite())
                        .put("android_play_store_link", pack.getAndroidPlayStoreLink())
                        .put("stickers", stickers));
            }
            // The JSON is built completely before this write, so a JSONException while building
            // stops the method before any bytes are written.
            out.write(new JSONObject().put("sticker_packs", packs).toString().getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /** The saved packs; none before the first save. */
    static ArrayList<StickerPack> load(Context context) {
        try (InputStream in = context.openFileInput(FILE_NAME)) {
            return read(in);
        } catch (FileNotFoundException e) {
            return new ArrayList<>();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // An unreadable or malformed file also loads as no packs, and the next save overwrites
            // it.
            return new ArrayList<>();
        }
    }

    /** Adds the shared document's packs that the store doesn't hold yet, then saves. */
    public static void handleSharedUri(Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            for (StickerPack pack : read(in)) {
                // Packs whose identifier the store already holds are skipped, so the existing copy
                // wins; the store must be initialised before this call.
                if (StickerPackStore.getStickerPackById(pack.identifier) == null) {
                    StickerPackStore.addStickerPack(pack);
                }
            }
            // The file is saved once after the merge, even when nothing new was added.
            save(StickerPackStore.getStickerPacks(), context);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private static ArrayList<StickerPack> read(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads the stream to its end in 8192-byte chunks before decoding, because the JSON text
        // must be complete before it is parsed.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        JSONArray packs = new JSONObject(bytes.toString("UTF-8")).getJSONArray("sticker_packs");
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        for (int i = 0; i < packs.length(); i++) {
            JSONObject json = packs.getJSONObject(i);
            // Every key is required: getString and getJSONArray throw JSONException on a missing
            // key, which aborts the whole read, not just this pack.
            StickerPack pack = new StickerPack(json.getString("identifier"), json.getString("name"),
                    json.getString("publisher"), json.getString("tray_image_file"), json.getString("publisher_email"),
                    json.getString("publisher_website"), json.getString("privacy_policy_website"),
                    json.getString("license_agreement_website"), json.getString("android_play_store_link"));
            JSONArray stickers = json.getJSONArray("stickers");
            for (int j = 0; j < stickers.length(); j++) {
                JSONObject sticker = stickers.getJSONObject(j);
                JSONArray emojiArray = sticker.getJSONArray("emojis");
                List<String> emojis = new ArrayList<>();
                for (int k = 0; k < emojiArray.length(); k++) {
                    emojis.add(emojiArray.getString(k));
                }
                pack.getStickers().add(new Sticker(sticker.getString("image_file"), emojis));
            }
            stickerPacks.add(pack);
        }
        return stickerPacks;
    }
}
