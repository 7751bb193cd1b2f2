/*
 * Applies the seek bar's value as the editor view's magic threshold only when the user lifts their
 * finger, so dragging itself changes nothing. It then re-runs the erase or restore that matches
 * the editor's current mode and refreshes the view.
 */
package com.cyromex.alumnus.stickerapp.cropping;

import android.widget.SeekBar;

import com.cyromex.alumnus.stickerapp.edit.MagicWandController;

class MagicThresholdListener implements SeekBar.OnSeekBarChangeListener {

    final EditPhotoActivity activity;

    MagicThresholdListener(EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int magicThreshold = seekBar.getProgress();

        activity.editorView.setMagicThreshold(magicThreshold); // pass the new threshold to the editor view

        // In any other mode the new threshold is only stored, but the view is still refreshed.
        if (activity.editorView.getMode() ==  MagicWandController.MODE_MAGIC_REMOVE) {
            activity.editorView.applyMagicErase();
        } else if (activity.editorView.getMode() == MagicWandController.MODE_MAGIC_RESTORE) {
            activity.editorView.applyMagicRestore();

        }
        activity.editorView.refresh();
    }
}
