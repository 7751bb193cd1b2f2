/*
 * Click listener for Personal's new-pack button. It keeps the activity reference, but a click only
 * writes a debug log.
 */
package com.cyromex.alumnus.stickerapp;

import android.util.Log;
import android.view.View;

class PersonalButtonClickListener implements View.OnClickListener{
    final Personal personal;

    PersonalButtonClickListener(Personal personal){
        this.personal = personal;
    }

    @Override
    public void onClick(View v) {
        Log.d("LogPersonal", "onClick: ");
    }
}
