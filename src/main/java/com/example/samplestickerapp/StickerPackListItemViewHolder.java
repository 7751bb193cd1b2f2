/*
 * Finds a pack row's title, publisher and preview row once, so StickerPackListAdapter can fill
 * them on each bind without searching the views again.
 */
package com.example.samplestickerapp;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyromex.alumnus.stickerapp.R;

public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {
    final TextView titleView;
    final TextView publisherView;
    /**
     * Emptied and refilled by the adapter on every bind.
     */
    public final LinearLayout previewRowView;

    StickerPackListItemViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        previewRowView = itemView.findViewById(R.id.sticker_pack_preview_row);
    }
}
