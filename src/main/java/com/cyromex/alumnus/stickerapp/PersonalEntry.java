package com.cyromex.alumnus.stickerapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.m;
import android.util.Pair;

import com.example.samplestickerapp.StickerPack;

import java.util.ArrayList;

public class PersonalEntry extends m {

    private PersonalEntry.StickerLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_entry);
        // Zero animations make the screen appear without a transition.
        overridePendingTransition(0, 0);
        if (i() != null)
            i().i();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption stops the task from outliving the activity and delivering a
        // result after destroy.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    static class StickerLoadTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            throw new AbstractMethodError();
        }
    }
}
