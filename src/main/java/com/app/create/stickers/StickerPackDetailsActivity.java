/*
 * Shows one pack from StickerPackStore and runs the add-sticker flow. A picked image is decoded
 * into the static editBitmap and EditActivity is started. When that activity returns OK, the
 * bitmap is squared to 512 pixels, compressed to WebP, written into the pack's folder, appended to
 * the pack and saved along with every other pack. editBitmap is the only channel between the two
 * activities, so it must be set before EditActivity starts.
 */
package com.app.create.stickers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/** One pack: its name, creator, tray icon and stickers, and the way to add a sticker. */
public class StickerPackDetailsActivity extends AppCompatActivity {
    private static final int PICK_IMAGE = 1;
    private static final int EDIT_IMAGE = 2;
    // WhatsApp's sticker format: a 512x512 WebP file under 100 KB
    private static final int STICKER_SIZE = 512;
    private static final int MAX_STICKER_BYTES = 100 * 1024;

    /** The picture EditActivity erases: handed to it before it starts and back when it is done. */
    public static Bitmap editBitmap;

    private StickerPack stickerPack;
    private GridLayout stickerGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);

        StickerPackStore.init(this);
        // The store must be initialised first; the pack is then found by the identifier the
        // launching intent passed.
        stickerPack = StickerPackStore.getStickerPackById(getIntent().getStringExtra("sticker_pack"));
        // Shows the up arrow only when the caller asked for it; without the extra, it stays
        // hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));

        ((TextView) findViewById(R.id.pack_name)).setText(stickerPack.getName());
        ((TextView) findViewById(R.id.author)).setText(stickerPack.getPublisher());
        File folder = stickerPack.getFolder(this);
        ((ImageView) findViewById(R.id.tray_image)).setImageBitmap(
                BitmapFactory.decodeFile(new File(folder, stickerPack.getTrayImageFile()).getPath()));
        stickerGrid = findViewById(R.id.sticker_grid);
        for (Sticker sticker : stickerPack.getStickers()) {
            showSticker(BitmapFactory.decodeFile(new File(folder, sticker.getImageFileName()).getPath()));
        }

        findViewById(R.id.add_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like Back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                editBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                // Without a decoded bitmap there is nothing to edit, so EditActivity is not
                // started.
                return;
            }
            startActivityForResult(new Intent(this, EditActivity.class), EDIT_IMAGE);
        } else if (requestCode == EDIT_IMAGE && resultCode == RESULT_OK) {
            // Reads back the bitmap that EditActivity left in editBitmap and fits it, centred on
            // transparent margins, into a 512x512 square.
            addSticker(StickerPack.fitInSquare(editBitmap, STICKER_SIZE));
        }
    }

    private void addSticker(Bitmap sticker) {
        // the highest quality that stays under WhatsApp's size limit
        ByteArrayOutputStream webp = new ByteArrayOutputStream();
        // Quality steps down through 100, 90, ..., 0, at most eleven tries. Each pass recompresses
        // into the emptied buffer, and the loop ends at the first result under 100 KB or after the
        // try at quality 0.
        int quality = 100;
        do {
            webp.reset();
            sticker.compress(Bitmap.CompressFormat.WEBP, quality, webp);
            quality -= 10;
        } while (webp.size() >= MAX_STICKER_BYTES && quality >= 0);
        // A random UUID name keeps a new file from clashing with the stickers already in the
        // folder.
        String fileName = UUID.randomUUID().toString() + ".webp";
        File folder = stickerPack.getFolder(this);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            webp.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
            // If the write fails, the sticker is neither added to the pack nor saved.
            return;
        }
        stickerPack.getStickers().add(new Sticker(fileName, new ArrayList<String>()));
        showSticker(sticker);
        // Saves every pack, not just this one, because StickerPackSync writes the whole list to
        // one file.
        StickerPackSync.save(StickerPackStore.getStickerPacks(), this);
    }

    private void showSticker(Bitmap sticker) {
        int size = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        ImageView image = new ImageView(this);
        image.setImageBitmap(sticker);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        stickerGrid.addView(image, params);
    }
}
