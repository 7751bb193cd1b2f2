/*
 * Holds a process-wide list of sticker packs and finds one by identifier. The list is loaded from
 * the stored sticker book when a lookup finds it empty. initialize must have stored a context
 * before such a lookup, since the lazy load reuses the last saved context.
 */
package com.cyromex.alumnus.stickerapp;

import android.content.Context;
import android.util.Log;

import com.example.samplestickerapp.StickerPack;

import java.util.ArrayList;

public class StickerPackRegistry {
    /**
     * While this initializer runs, the field is still null, so getPacksOrEmpty takes its null
     * branch and the registry starts with a new empty list.
     */
    public static ArrayList<StickerPack> stickerPacks = getPacksOrEmpty();
    static Context appContext; // updated by initialize()

    public static StickerPack findPackById(String id) {
        if (stickerPacks.isEmpty())
            initialize(appContext);
        Log.w("THIS IS THE ALL STICKER", stickerPacks.toString());
        // Linear scan by identifier. It returns the first match, or null when none equals id.
        for (StickerPack stickerPack : stickerPacks) {
            if (stickerPack.getIdentifier().equals(id))
                return stickerPack;
        }
        return null;
    }

    public static ArrayList<StickerPack> getStickerPacks() {
        return stickerPacks;
    }

    public static void initialize(Context context) {
        appContext = context;
        ArrayList<StickerPack> temp = StickerBookStorage.loadStickerBook(context);
        // A null or empty stored book leaves the current list untouched, so packs added through
        // addStickerPack are kept.
        if (temp != null && temp.size() != 0) {
            stickerPacks = temp;
        }
    }

    public static void addStickerPack(StickerPack stickerPack) {
        stickerPacks.add(stickerPack);
    }

    private static ArrayList<StickerPack> getPacksOrEmpty() {
        if (stickerPacks == null) {
            Log.w("IS PACKS NULL?", "YES");
            return new ArrayList<StickerPack>();
        }
        Log.w("IS PACKS NULL?", "NO");
        return stickerPacks;
    }
}
