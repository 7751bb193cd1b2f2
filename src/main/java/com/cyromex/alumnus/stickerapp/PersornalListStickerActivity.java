/*
 * Shows sticker packs in a vertical list through StickerPackAdapter. Its add button replaces this
 * screen with Personal. The adapter receives the empty packs list and has refresh() called on it
 * before it is attached.
 */
package com.cyromex.alumnus.stickerapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.samplestickerapp.StickerPack;
import com.cyromex.alumnus.stickerapp.adapter.StickerPackAdapter;

import java.util.ArrayList;

public class PersornalListStickerActivity extends AppCompatActivity{

    private RecyclerView personalStickerList;
    private ArrayList<StickerPack> packs = new ArrayList<>();
    private StickerPackAdapter adapter;

    private void openPersonalStickers(){
        startActivity(new Intent(this, Personal.class));
        // finish() takes this screen off the back stack, so pressing back in Personal does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persornal_list_sticker);
        // The add button goes straight to Personal, which builds and stores a pack in its
        // onCreate.
        findViewById(R.id.addPackSticker).setOnClickListener((View view) -> {
            openPersonalStickers();
        });

        personalStickerList = findViewById(R.id.rv_personalSticker);
        personalStickerList.setHasFixedSize(true);
        personalStickerList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StickerPackAdapter(this, packs);
        adapter.refresh();
        personalStickerList.setAdapter(adapter);
    }

}
