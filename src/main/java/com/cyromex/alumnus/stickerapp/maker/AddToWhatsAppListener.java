/*
 * Handles the add-to-WhatsApp button. A pack with at least three stickers is handed to the
 * activity to send; otherwise a dialog explains the three-sticker minimum, and its Ok button only
 * dismisses it.
 */
package com.cyromex.alumnus.stickerapp.maker;

import android.app.AlertDialog;
import android.view.View;

class AddToWhatsAppListener implements View.OnClickListener {

    final CustomSpdActivity activity;

    AddToWhatsAppListener(CustomSpdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.stickerPack.getStickers().size() >= 3) {
            activity.addToWhatsApp(activity.stickerPack);
        } else {
            AlertDialog sorryDialog = new AlertDialog.Builder(activity).setNegativeButton("Ok", new DismissDialogListener(this)).create();
            sorryDialog.setTitle("Invalid Action");
            sorryDialog.setMessage("In order to be applied to WhatsApp, the sticker pack must have at least 3 stickers. Please add more stickers first.");
            sorryDialog.show();

        }
    }
}
