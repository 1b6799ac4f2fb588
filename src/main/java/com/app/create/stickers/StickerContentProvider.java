/*
 * Serves the packs held in StickerPackStore over four URI shapes: all pack metadata, one pack's
 * metadata, one pack's sticker list, and a single file of a pack. Every entry point initialises
 * the store first, because the provider can be queried before anything else has loaded it; init
 * reads the saved file only once. Queries return MatrixCursor rows built from the in-memory packs,
 * files are opened read-only from the pack's folder, and every write throws.
 */
package com.app.create.stickers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

/**
 * What WhatsApp reads of the packs: their metadata, their sticker lists, and their sticker and
 * tray files, as WhatsApp's contract for sticker apps asks.
 */
public class StickerContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.app.create.stickers.stickercontentprovider";
    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    /**
     * Maps each URI pattern to its code. A star matches exactly one path segment, so
     * stickers_asset needs both an identifier and a file name.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    @Override
    public boolean onCreate() {
        // Returns true without loading anything; the packs are loaded lazily on the first query or
        // openFile.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StickerPackStore.init(getContext());
        switch (MATCHER.match(uri)) {
            case METADATA:
                return packCursor(StickerPackStore.getStickerPacks());
            case METADATA_SINGLE_PACK:
                StickerPack pack = StickerPackStore.getStickerPackById(uri.getLastPathSegment());
                // An unknown identifier yields an empty cursor with the metadata columns rather
                // than an error.
                return packCursor(pack == null ? Collections.<StickerPack>emptyList() : Collections.singletonList(pack));
            case STICKERS:
                MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
                StickerPack stickerPack = StickerPackStore.getStickerPackById(uri.getLastPathSegment());
                if (stickerPack != null) {
                    for (Sticker sticker : stickerPack.getStickers()) {
                        // Emojis are joined with commas, so [a, b] becomes "a,b", and a sticker
                        // with no emojis, as the details screen adds them, gets an empty string.
                        cursor.addRow(new Object[]{sticker.getImageFileName(), TextUtils.join(",", sticker.getEmojis())});
                    }
                }
                // An unknown pack also yields an empty cursor here.
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private static Cursor packCursor(List<StickerPack> packs) {
        // The column order must match the value order of each row built below.
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
                "sticker_pack_publisher_email", "sticker_pack_publisher_website",
                "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website"});
        for (StickerPack pack : packs) {
            // the packs are made on Android only, so they have no iOS link
            cursor.addRow(new Object[]{pack.getIdentifier(), pack.getName(), pack.getPublisher(),
                    pack.getTrayImageFile(), pack.getAndroidPlayStoreLink(), "", pack.getPublisherEmail(),
                    pack.getPublisherWebsite(), pack.getPrivacyPolicyWebsite(), pack.getLicenseAgreementWebsite()});
        }
        return cursor;
    }

    /** Opens a sticker or the tray file of a pack: stickers_asset/<identifier>/<file name>. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        StickerPackStore.init(getContext());
        List<String> segments = uri.getPathSegments();
        StickerPack pack = MATCHER.match(uri) == STICKERS_ASSET ? StickerPackStore.getStickerPackById(segments.get(1)) : null;
        if (pack != null) {
            String fileName = segments.get(2);
            // Only the tray file or a file that one of the pack's stickers names may be opened;
            // any other name, even one lying in the folder, falls through to
            // FileNotFoundException.
            boolean packFile = fileName.equals(pack.getTrayImageFile());
            for (Sticker sticker : pack.getStickers()) {
                packFile |= fileName.equals(sticker.getImageFileName());
            }
            if (packFile) {
                // The requested mode is ignored; the file is always opened read-only.
                return ParcelFileDescriptor.open(new File(pack.getFolder(getContext()), fileName), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException("No sticker file at " + uri);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // The type is chosen by extension alone: the tray icon, saved as PNG, gives
                // image/png, and every other name, such as the WebP stickers, gives image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The sticker packs are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The sticker packs are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The sticker packs are read-only");
    }
}
