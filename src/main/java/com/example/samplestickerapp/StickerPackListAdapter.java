/*
 * Lists packs and, on every bind, builds a row of up to columnCount sticker previews for each. A
 * picked sticker shows from its own Uri; any other sticker is loaded through the content
 * provider's stickers_asset URI, the same path WhatsApp reads. Taps report the whole pack to the
 * listener, which must not be null.
 */
package com.example.samplestickerapp;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyromex.alumnus.stickerapp.R;
import com.cyromex.alumnus.stickerapp.StickerContentProvider;

import java.util.List;

/**
 * A row per pack: its name, its publisher and a preview of its first stickers. The previews are
 * plain ImageViews, since this list can open before Fresco is initialized.
 */
public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(StickerPack stickerPack);
    }

    private final List<StickerPack> stickerPacks;
    private final OnItemClickListener onItemClickListener;
    private int columnCount = 1;

    public StickerPackListAdapter(List<StickerPack> stickerPacks, OnItemClickListener onItemClickListener) {
        this.stickerPacks = stickerPacks;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * How many sticker previews a row shows. Rebinding only on a change keeps the layout pass that
     * calls this from looping.
     */
    public void setColumnCount(int columnCount) {
        if (this.columnCount != columnCount) {
            this.columnCount = columnCount;
            notifyDataSetChanged();
        }
    }

    @Override
    public StickerPackListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerPackListItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_pack_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerPackListItemViewHolder holder, int position) {
        StickerPack pack = stickerPacks.get(position);
        holder.titleView.setText(pack.name);
        holder.publisherView.setText(pack.publisher);
        // Captures the pack bound now; a recycled holder gets a new listener on its next bind.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(pack));

        // Holders are reused, so previews from the row's earlier pack are removed before new ones
        // are added.
        holder.previewRowView.removeAllViews();
        int size = holder.itemView.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        List<StickerImage> stickers = pack.getStickers();
        // E.g. columnCount 4 and 2 stickers give 2 previews; a pack with no stickers shows none.
        for (int i = 0; i < Math.min(columnCount, stickers.size()); i++) {
            StickerImage sticker = stickers.get(i);
            ImageView preview = new ImageView(holder.itemView.getContext());
            preview.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            preview.setImageURI(sticker.uri != null ? sticker.uri : new Uri.Builder().scheme("content")
                    .authority(StickerContentProvider.AUTHORITY).appendPath("stickers_asset")
                    .appendPath(pack.identifier).appendPath(sticker.imageFileName).build());
            holder.previewRowView.addView(preview);
        }
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }
}
