/*
 * Fills in one EntryParams object through chained setters, starting from an empty URL and the
 * EntryParams defaults. build applies the rule that entry ids 100 to 127 use window type 1 and
 * then returns that same instance. Setters called after build therefore still change the object
 * that build returned.
 */
package com.tencent.mtt.miniqb.launch;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.Map;

public class EntryParamsBuilder {

    /**
     * Created once per builder; every setter writes straight into it.
     */
    private EntryParams params = null;

    public EntryParamsBuilder() {
        this.params = new EntryParams("");
    }

    public EntryParams build() {
        // Repeats the range rule of EntryParams.applyParams, because setPositionId bypasses it: id
        // 120 gives windowType 1, while 99 leaves the current value.
        if(params.entryId >= 100 && params.entryId <= 127) {
            params.windowType = 1;
        }
        return params;
    }

    public EntryParamsBuilder setPositionId(int mEntryId) {
        params.entryId = mEntryId;
        return this;
    }

    public EntryParamsBuilder setBundle(Bundle bundle) {
        params.bundle = bundle;
        return this;
    }

    public EntryParamsBuilder setUrl(String mUrl) {
        params.url = mUrl;
        return this;
    }

    public EntryParamsBuilder setBitmaps(Map<String, Bitmap> bitmaps) {
        params.bitmaps = bitmaps;
        return this;
    }

    public EntryParamsBuilder setNightMode(boolean mNightMode) {
        params.nightMode = mNightMode;
        return this;
    }

    public EntryParamsBuilder setLocalFlags(Map<String, Boolean> booleans) {
        params.booleans = booleans;
        return this;
    }

    /**
     * Sets the fullScreen flag that EntryParams.isToolbarHidden returns.
     */
    public EntryParamsBuilder setUseMini(boolean fullScreen) {
        params.fullScreen = fullScreen;
        return this;
    }

    public EntryParamsBuilder setExtraData(Map<String, byte[]> bytes) {
        params.bytes = bytes;
        return this;
    }

    public EntryParamsBuilder setSource(String mFromWhere) {
        params.fromWhere = mFromWhere;
        return this;
    }
}
