/*
 * Builds preview bitmaps for one pack. It looks the pack up in StickerPackStore, which must
 * already be initialised, decodes each sticker file from the pack's folder and scales it to the
 * list item's preview size.
 */
package com.app.create.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IconLoader {

    /** The pack's sticker images at preview size, for its row in the list. */
    public static List<Bitmap> loadIcons(Context context, String identifier) {
        StickerPack pack = StickerPackStore.getStickerPackById(identifier);
        int size = context.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        List<Bitmap> icons = new ArrayList<>();
        for (Sticker sticker : pack.getStickers()) {
            Bitmap image = BitmapFactory.decodeFile(new File(pack.getFolder(context), sticker.getImageFileName()).getPath());
            // Files that fail to decode are skipped, so the result can hold fewer bitmaps than the
            // pack has stickers.
            if (image != null) {
                icons.add(Bitmap.createScaledBitmap(image, size, size, true));
            }
        }
        return icons;
    }
}
