/*
 * Entry screen that loads the stored sticker book on a background thread and, on success, opens
 * the pack list and finishes itself. The task holds the activity weakly, so a destroyed screen can
 * be collected and its result is dropped. onDestroy also cancels the task. A load error shows a
 * long toast and leaves this screen open.
 */
package com.cyromex.alumnus.stickerapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.widget.Toast;

import com.example.samplestickerapp.StickerPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PersonalEntry extends AppCompatActivity {

    private PersonalEntry.StickerLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_entry);
        // Passing zero for both animations makes the switch into this screen immediate.
        overridePendingTransition(0, 0);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        loadTask = new StickerLoadTask(this);
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no toast or
        // navigation follows.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    /**
     * Loads the stored packs off the main thread. The result pairs an error message, null when the
     * load worked, with the packs.
     */
    static class StickerLoadTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {
        private final WeakReference<PersonalEntry> entryReference;

        StickerLoadTask(PersonalEntry entry) {
            entryReference = new WeakReference<>(entry);
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            try {
                // A null first element means success, even when nothing is stored and the list
                // itself is null.
                return new Pair<>(null, StickerBookStorage.loadStickerBook(entryReference.get()));
            } catch (Exception e) {
                return new Pair<>(e.toString(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> result) {
            PersonalEntry entry = entryReference.get();
            // Returns quietly if the activity was already collected.
            if (entry == null) {
                return;
            }
            if (result.first != null) {
                Toast.makeText(entry, entry.getString(R.string.load_error, result.first), Toast.LENGTH_LONG).show();
            } else {
                entry.startActivity(new Intent(entry, PersornalListStickerActivity.class));
                entry.finish();
            }
        }
    }
}
