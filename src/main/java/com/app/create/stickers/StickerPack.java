/*
 * Holds one pack's metadata and its mutable sticker list. The public constructor also builds and
 * writes the tray icon, while the package-private one only assigns fields and is used when packs
 * are read back from JSON. Every image file name is resolved against getFolder, a directory under
 * the app's files dir named by the identifier, and StickerContentProvider, IconLoader and the
 * details screen all use it. The icons list is a display cache that is never saved.
 */
package com.app.create.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack. Its tray icon and sticker files lie in its own folder of the app's storage,
 * named by its identifier.
 */
public class StickerPack {
    // WhatsApp asks for a 96x96 PNG tray icon
    private static final int TRAY_IMAGE_SIZE = 96;
    /**
     * Every pack made by the public constructor uses this same file name inside its own folder.
     */
    private static final String TRAY_IMAGE_FILE = "tray_icon.png";

    /**
     * Package-private so that StickerPackStore and StickerPackSync can read it directly.
     */
    final String identifier;
    private final String name;
    private final String publisher;
    private final String trayImageFile;
    private final String publisherEmail;
    private final String publisherWebsite;
    private final String privacyPolicyWebsite;
    private final String licenseAgreementWebsite;
    private final String androidPlayStoreLink;
    /**
     * Final but mutable: callers append stickers straight to the list that getStickers returns.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private List<Bitmap> icons = new ArrayList<>();

    /** A new pack: its tray icon is made from the picked image. */
    public StickerPack(String identifier, String name, String publisher, Uri trayImageUri, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite,
                       Context context, String androidPlayStoreLink) {
        this(identifier, name, publisher, TRAY_IMAGE_FILE, publisherEmail, publisherWebsite, privacyPolicyWebsite,
                licenseAgreementWebsite, androidPlayStoreLink);
        // If opening or writing fails, the error is only logged; the pack is still built, but no
        // tray file is on disk.
        try (InputStream in = context.getContentResolver().openInputStream(trayImageUri)) {
            Bitmap tray = fitInSquare(BitmapFactory.decodeStream(in), TRAY_IMAGE_SIZE);
            File folder = getFolder(context);
            // The folder may not exist yet for a new identifier, so it is created before the tray
            // file is written.
            folder.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(folder, trayImageFile))) {
                tray.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A saved pack, read back by StickerPackSync. */
    StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail,
                String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite,
                String androidPlayStoreLink) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    /** The bitmap scaled to fit a size x size square, centred on transparent margins. */
    static Bitmap fitInSquare(Bitmap bitmap, int size) {
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The smaller ratio keeps the whole bitmap inside the square: a 200x100 bitmap fitted into
        // 96 gives min(0.48, 0.96) = 0.48, so it is drawn at 96x48.
        float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The leftover space is split evenly; in that example the offset is (0, 24), which leaves
        // 24 transparent rows above and below.
        matrix.postTranslate((size - bitmap.getWidth() * scale) / 2, (size - bitmap.getHeight() * scale) / 2);
        new Canvas(square).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return square;
    }

    File getFolder(Context context) {
        return new File(context.getFilesDir(), identifier);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public String getAndroidPlayStoreLink() {
        return androidPlayStoreLink;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public List<Bitmap> getIcons() {
        return icons;
    }

    /**
     * Replaces the list reference; each row reads whatever list is set here when it is bound.
     */
    public void setIcons(List<Bitmap> icons) {
        this.icons = icons;
    }
}
