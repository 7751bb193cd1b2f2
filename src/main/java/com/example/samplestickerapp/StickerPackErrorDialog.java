/*
 * Supplies a dialog fragment with a single OK button that tells the user the pack was not added;
 * the activity class adds nothing else for its subclasses.
 */
package com.example.samplestickerapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.cyromex.alumnus.stickerapp.R;

/**
 * Base of the screens that ask WhatsApp to add a pack; its dialog says the pack was not added.
 */
public abstract class StickerPackErrorDialog extends AppCompatActivity {

    public static class ErrorDialogBuilder extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.sticker_pack_not_added)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
