package com.tencent.mtt.miniqb.uifw2.util;

import android.content.SharedPreferences;

/**
 * Saves an editor's changes in the background where apply exists, else with commit.
 */
public class PrefsEditorCompat {

    public static void apply(SharedPreferences.Editor editor) {
        try {
            // Editors without apply throw AbstractMethodError; commit then writes on this thread.
            editor.apply();
        } catch (AbstractMethodError e) {
            editor.commit();
        }
    }
}
