/*
 * Dialog button handler that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package com.cyromex.alumnus.stickerapp.maker;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final AddToWhatsAppListener parentListener;

    DismissDialogListener(AddToWhatsAppListener listener) {
        this.parentListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
