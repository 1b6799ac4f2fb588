/*
 * Receives a row tap from StickerPackAdapter, with the row's view and its current adapter
 * position.
 */
package com.app.create.stickers;

import android.view.View;

public interface StickerPackClickListener {
    void onItemClick(View view, int position);
}
