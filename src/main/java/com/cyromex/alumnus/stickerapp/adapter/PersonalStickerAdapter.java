/*
 * Binds a list of StickerItem slots to a grid of drawee views, one view per item, and reports each
 * tap with the slot's current position to a listener. The list is the caller's own, not a copy;
 * setImageUri writes into it and rebinds just that slot.
 */
package com.cyromex.alumnus.stickerapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyromex.alumnus.stickerapp.R;
import com.cyromex.alumnus.stickerapp.custom.PersonalSimpleDrawee;
import com.cyromex.alumnus.stickerapp.model.StickerItem;

import java.util.List;

/**
 * The personal grid: each slot is a PersonalSimpleDrawee showing its image, or the placeholder
 * while it has none.
 */
public class PersonalStickerAdapter extends RecyclerView.Adapter<PersonalStickerAdapter.SlotHolder> {

    public interface StickerClickListener {
        void onStickerClick(View v, int position);
    }

    private final Context context;
    private final List<StickerItem> stickerItems;
    /**
     * May stay null; taps are then ignored.
     */
    private StickerClickListener stickerClickListener;

    public PersonalStickerAdapter(Context context, List<StickerItem> stickerItems) {
        this.context = context;
        this.stickerItems = stickerItems;
    }

    public void setStickerClickListener(StickerClickListener stickerClickListener) {
        this.stickerClickListener = stickerClickListener;
    }

    public void setImageUri(int position, Uri uri) {
        // The Uri must not be null. It is stored as its string form, which onBindViewHolder parses
        // back.
        stickerItems.get(position).imageUri = uri.toString();
        notifyItemChanged(position);
    }

    @Override
    public SlotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root view must be a PersonalSimpleDrawee, or the cast fails.
        return new SlotHolder((PersonalSimpleDrawee) LayoutInflater.from(context)
                .inflate(R.layout.item_personal_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(SlotHolder holder, int position) {
        String imageUri = stickerItems.get(position).imageUri;
        // imageUri must not be null; an empty string means no image and passes null to the view.
        holder.slot.setImageURI(imageUri.isEmpty() ? null : Uri.parse(imageUri));
        holder.slot.setOnClickListener(v -> {
            if (stickerClickListener != null) {
                // The position is read at tap time rather than captured at bind, so it stays
                // correct if items move after binding.
                stickerClickListener.onStickerClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerItems.size();
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        final PersonalSimpleDrawee slot;

        SlotHolder(PersonalSimpleDrawee slot) {
            super(slot);
            this.slot = slot;
        }
    }
}
