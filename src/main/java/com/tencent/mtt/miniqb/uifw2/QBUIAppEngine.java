package com.tencent.mtt.miniqb.uifw2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Holds the day/night flag that every skinnable view reads when it refreshes its theme.
 */
public class QBUIAppEngine {
    /** true for the day skin, false for the night skin (views then draw with a dim tint). */
    public static boolean sIsDayMode = true;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static QBUIAppEngine sInstance = null;

    /** Views refreshed on every switch besides the given root, held weakly. */
    private final WeakHashMap<ThemeListener, Boolean> registered = new WeakHashMap<ThemeListener, Boolean>();

    /**
     * Synchronized so that two threads racing on the first call still get one instance.
     */
    public static synchronized QBUIAppEngine getInstance() {
        if (sInstance == null) {
            sInstance = new QBUIAppEngine();
        }
        return sInstance;
    }

    /**
     * Sets the flag and refreshes the view tree under root (may be null): the first ThemeListener
     * on each branch, which passes the refresh on to its own ThemeListener children.
     */
    public void switchDayMode(boolean isDayMode, View root) {
        sIsDayMode = isDayMode;
        // The flag is set before any refresh, so each refreshTheme reads the new mode. A null root
        // refreshes nothing, because it matches neither instanceof test.
        refreshTree(root);
        // Iterates a copy of the keys, so a listener that registers or unregisters during
        // refreshTheme does not break the loop.
        for (ThemeListener listener : new ArrayList<ThemeListener>(registered.keySet())) {
            // The root, if it is a ThemeListener, was already refreshed by refreshTree; it is
            // skipped so it is not refreshed a second time.
            if (listener != root) {
                listener.refreshTheme();
            }
        }
    }

    private static void refreshTree(View view) {
        // The walk stops at the first ThemeListener on a branch and leaves its subtree to that
        // listener.
        if (view instanceof ThemeListener) {
            ((ThemeListener) view).refreshTheme();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshTree(group.getChildAt(i));
            }
        }
    }

    public void register(ThemeListener listener) {
        // The value is unused; the map acts as a weak set, so registering twice keeps one entry.
        registered.put(listener, Boolean.TRUE);
    }

    public void unregister(ThemeListener listener) {
        registered.remove(listener);
    }

    /** Tells the user that a view could not be built for lack of memory; tipName is a string name. */
    public void onOutOfMemoryError(String tipName) {
        Toast.makeText(ResourceUtil.getContext(), ResourceUtil.getString(tipName), Toast.LENGTH_SHORT).show();
    }
}
