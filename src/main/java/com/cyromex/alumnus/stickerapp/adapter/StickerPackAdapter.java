/*
 * Shows the packs read back from StickerBookStorage, one row of name and publisher each. refresh()
 * clears and refills the very list passed to the constructor, so the caller's list changes with
 * it. Until refresh() runs, the adapter shows whatever the caller supplied.
 */
package com.cyromex.alumnus.stickerapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyromex.alumnus.stickerapp.R;
import com.cyromex.alumnus.stickerapp.StickerBookStorage;
import com.example.samplestickerapp.StickerPack;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored packs, a row each with the pack's name and publisher.
 */
public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.PackHolder> {

    private final Context context;
    private final List<StickerPack> packs;

    public StickerPackAdapter(Context context, List<StickerPack> packs) {
        this.context = context;
        this.packs = packs;
    }

    /**
     * Replaces the list with the stored packs; nothing stored leaves it empty.
     */
    public void refresh() {
        ArrayList<StickerPack> stored = StickerBookStorage.loadStickerBook(context);
        // Clearing first means rows from an earlier load never survive a new one.
        packs.clear();
        if (stored != null) {
            packs.addAll(stored);
        }
        // The whole list may have changed, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public PackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(PackHolder holder, int position) {
        holder.name.setText(packs.get(position).getName());
        holder.publisher.setText(packs.get(position).publisher);
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    static class PackHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView publisher;

        PackHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only has to set text.
            name = itemView.findViewById(R.id.sticker_pack_name);
            publisher = itemView.findViewById(R.id.sticker_pack_publisher);
        }
    }
}
