/*
 * Binds StickerPack objects to list rows and fills each row's preview strip from the pack's icons
 * list, up to previewImageCount images. Two callbacks leave the adapter: the add button hands the
 * bound pack to OnPackActionListener, and a tap on the row reports its current position to
 * StickerPackClickListener. previewImageCount starts at 0, so rows show no previews until
 * setPreviewImageCount is called.
 */
package com.app.create.stickers;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** The rows of the pack list: name, creator, a row of preview images and an add button. */
public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPackViewHolder> {

    public interface OnPackActionListener {
        void onAddToWhatsApp(StickerPack stickerPack);
    }

    /**
     * Caches the row's child views so that binding does not search the layout again.
     */
    static class StickerPackViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView publisherView;
        final LinearLayout previewRow;
        final View addButton;

        StickerPackViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.sticker_pack_title);
            publisherView = (TextView) itemView.findViewById(R.id.sticker_pack_publisher);
            previewRow = (LinearLayout) itemView.findViewById(R.id.sticker_packs_list_item_image_list);
            addButton = itemView.findViewById(R.id.add_button_on_list);
        }
    }

    private final List<StickerPack> stickerPacks;
    private final OnPackActionListener onPackActionListener;
    private StickerPackClickListener clickListener;
    private int previewImageCount;

    public StickerPackAdapter(List<StickerPack> stickerPacks, OnPackActionListener onPackActionListener) {
        this.stickerPacks = stickerPacks;
        this.onPackActionListener = onPackActionListener;
    }

    /** How many preview images a row shows. */
    public void setPreviewImageCount(int previewImageCount) {
        // Every row is rebound only when the count really changes, which avoids redundant
        // rebinding when the same value is set again.
        if (this.previewImageCount != previewImageCount) {
            this.previewImageCount = previewImageCount;
            notifyDataSetChanged();
        }
    }

    public void setClickListener(StickerPackClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item, parent, false);
        return new StickerPackViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StickerPackViewHolder holder, int position) {
        final StickerPack pack = stickerPacks.get(position);
        holder.titleView.setText(pack.getName());
        holder.publisherView.setText(pack.getPublisher());

        // Holders are recycled, so previews left over from an earlier pack are cleared before new
        // ones are added.
        holder.previewRow.removeAllViews();
        int size = holder.itemView.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        List<Bitmap> icons = pack.getIcons();
        // Shows at most previewImageCount images and never more than the pack has: with a count of
        // 4 and 2 icons, 2 are shown.
        for (int i = 0; i < Math.min(previewImageCount, icons.size()); i++) {
            ImageView preview = new ImageView(holder.itemView.getContext());
            preview.setImageBitmap(icons.get(i));
            holder.previewRow.addView(preview, new LinearLayout.LayoutParams(size, size));
        }

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the pack captured when this row was bound.
                onPackActionListener.onAddToWhatsApp(pack);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it stays correct after items move without
                // a rebind.
                clickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }
}
