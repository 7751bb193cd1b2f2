/*
 * Lists the registered sticker packs and creates a new pack when an item is clicked. Creation
 * gives the pack a random UUID identifier, registers it, and opens the pack detail activity with
 * that id, flagged as newly created. The list is a vertical RecyclerView with dividers, and after
 * every global layout the adapter's column count is recomputed from the first visible row's
 * preview width. A result for request 2319 creates a pack whose tray icon is the chosen image.
 */
package com.cyromex.alumnus.stickerapp.maker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.example.samplestickerapp.StickerPack;
import com.example.samplestickerapp.StickerPackErrorDialog;
import com.example.samplestickerapp.StickerPackListAdapter;
import com.example.samplestickerapp.StickerPackListItemViewHolder;
import com.cyromex.alumnus.stickerapp.R;
import com.cyromex.alumnus.stickerapp.StickerPackRegistry;

import java.util.ArrayList;
import java.util.UUID;

public class CustomSplActivity extends StickerPackErrorDialog {

    private ArrayList<StickerPack> stickerPacks;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StickerPackListAdapter packAdapter;

    private String packName;
    private String packPublisher;

    /**
     * A click does not open the clicked pack; it creates a new one that copies the item's name and
     * publisher, without an icon.
     */
    private final StickerPackListAdapter.OnItemClickListener itemClickListener = item -> {
        createStickerPack(item.name, item.publisher, null);
    };

    /**
     * A null icon becomes an empty tray image string, and the remaining string fields are passed
     * empty. The UUID gives each new pack a distinct id, which the detail screen uses to find the
     * pack in the registry.
     */
    private void createStickerPack(String packName, String packPublisher, Uri packIcon) {
        String trayImageFile = packIcon == null ? "" : packIcon.toString();
        String randomIdentifier = UUID.randomUUID().toString();
        StickerPack newStickerPack = new StickerPack(randomIdentifier, packName, packPublisher, trayImageFile, "", "", "", "");
        StickerPackRegistry.addStickerPack(newStickerPack);

        Intent intent = new Intent(this, CustomSpdActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", randomIdentifier);
        intent.putExtra("isNewlyCreated", true);
        startActivity(intent);
    }

    private void setupRecyclerView(ArrayList<StickerPack> stickerPacks) {
        packAdapter = new StickerPackListAdapter(stickerPacks, itemClickListener);
        recyclerView.setAdapter(packAdapter);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);

        // The listener fires on every global layout pass, so the column count follows size changes
        // such as rotation.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::updateSpanCount);
    }


    /**
     * Example: a 1000 px preview row with a 240 px minimum item size gives 1000/240 = 4 columns,
     * and the result is always kept between 1 and 5. If the first visible position has no view
     * holder, as with an empty list, the column count is left unchanged.
     */
    private void updateSpanCount() {
        int minWidth = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        StickerPackListItemViewHolder vh = (StickerPackListItemViewHolder) recyclerView.findViewHolderForAdapterPosition(firstVisible);
        if (vh == null) return;
        int numColumns = Math.max(vh.previewRowView.getMeasuredWidth() / minWidth, 1);
        numColumns = Math.min(5, numColumns);
        packAdapter.setColumnCount(numColumns);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                String message = data.getStringExtra("validation_error");
                if (message != null) {
                    Log.e("CustomSplActivity", "Validation failed:" + message);
                }
            }
        } else if (data != null && requestCode == 2319) {

            Uri packIcon = data.getData();
            // The chosen icon gets a persistable read grant before its URI string is stored as the
            // tray image.
            getContentResolver().takePersistableUriPermission(packIcon, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            createStickerPack(packName, packPublisher, packIcon);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_activity_spl);

        recyclerView = findViewById(R.id.custom_sticker_pack_list);
        // The registry is initialized with this context before the pack list is read from it.
        StickerPackRegistry.initialize(this);
        stickerPacks = StickerPackRegistry.getStickerPacks();

        setupRecyclerView(stickerPacks);
    }

}
