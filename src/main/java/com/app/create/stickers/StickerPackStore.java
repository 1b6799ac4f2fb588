/*
 * Keeps one process-wide list of packs, shared by the activities and the content provider. init
 * loads the list from StickerPackSync on its first call and does nothing afterwards. It must run
 * before the other methods, which use the list without a null check.
 */
package com.app.create.stickers;

import android.content.Context;

import java.util.ArrayList;

/** The packs of this app, loaded once from what StickerPackSync saved. */
public class StickerPackStore {
    private static ArrayList<StickerPack> stickerPacks;

    public static synchronized void init(Context context) {
        if (stickerPacks == null) {
            stickerPacks = StickerPackSync.load(context);
        }
    }

    public static void addStickerPack(StickerPack stickerPack) {
        stickerPacks.add(stickerPack);
    }

    public static ArrayList<StickerPack> getStickerPacks() {
        return stickerPacks;
    }

    /** The pack with this identifier, or null when the store holds none. */
    public static StickerPack getStickerPackById(String identifier) {
        // A linear search; with duplicate identifiers, the first match wins.
        for (StickerPack stickerPack : stickerPacks) {
            if (stickerPack.identifier.equals(identifier)) {
                return stickerPack;
            }
        }
        return null;
    }
}
