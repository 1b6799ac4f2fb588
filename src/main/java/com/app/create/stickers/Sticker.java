/*
 * Pairs a file name with an emoji list and never reassigns either. The list is stored as given,
 * not copied, so later changes by its owner show through getEmojis.
 */
package com.app.create.stickers;

import java.util.List;

/** One sticker image file of a pack, in the pack's folder, and the emojis WhatsApp lists for it. */
public class Sticker {
    private final String imageFileName;
    private final List<String> emojis;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public List<String> getEmojis() {
        return emojis;
    }
}
