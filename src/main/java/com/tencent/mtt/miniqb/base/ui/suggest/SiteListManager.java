/*
 * Serves URL suggestions from a bundled site list. The list is read once, on the first matchSites
 * call, from ResourceUtil's stream into SuggestionItem entries that the singleton keeps.
 * matchSites walks that list in file order and keeps up to count items matching the typed prefix.
 * prioritizeMatches then moves those whose url begins with the prefix to the front.
 */
package com.tencent.mtt.miniqb.base.ui.suggest;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class SiteListManager {

    private static SiteListManager instance = null;
    /**
     * Null until the first lookup; after loading it is never null, even when reading failed.
     */
    private ArrayList<SuggestionItem> sites = null;

    /**
     * Double-checked creation under the class lock; callers share one instance and its cached
     * list.
     */
    public static SiteListManager getInstance() {
        if (instance == null) {
            synchronized (SiteListManager.class) {
                if (instance == null) {
                    instance = new SiteListManager();
                }
            }
        }
        return instance;
    }

    private SiteListManager() {
        super();
    }

    /**
     * Stable partition: prefix matches go to the front in their original order and the rest
     * follow, so [a, b, c] with b and c matching gives [b, c, a]. Null entries are dropped. An
     * empty prefix or an empty list is returned unchanged.
     */
    private ArrayList<SuggestionItem> prioritizeMatches(String prefix, ArrayList<SuggestionItem> sites) {
        if (!TextUtils.isEmpty(prefix) && sites != null && sites.size() > 0) {
            ArrayList<SuggestionItem> tmp = new ArrayList();
            int i = 0;
            for (int cp = 0; cp < sites.size(); cp++) {
                SuggestionItem item = sites.get(cp);
                if (item != null) {
                    if (item.startsWithHost(prefix)) {
                        tmp.add(i, item);
                        i++;
                    }
                    else {
                        tmp.add(item);
                    }
                }
            }
            sites = tmp;
        }
        return sites;
    }

    private void ensureLoaded() {
        // A failed read caches an empty list, so loading is not retried.
        if (sites == null) {
            sites = loadSites();
        }
    }

    /**
     * Lines are split on CRLF and fields on ';'. A line needs at least two non-empty fields: the
     * trimmed first becomes the item's url and the trimmed second goes through setUrl, with rank
     * 6. Other lines are skipped.
     */
    private ArrayList<SuggestionItem> loadSites() {
        String content = null;
        ArrayList<SuggestionItem> result = new ArrayList();
        InputStream stream = null;

        // Any exception or out-of-memory error while reading leaves content null and yields an
        // empty list.
        try {
            stream = ResourceUtil.openTop500Stream();

            byte[] data = null;
            if (stream != null) {
                data = DownloadFileUtils.toByteArray(stream);
            }

            if (data != null) {
                content = new String(data, "UTF-8");
                content = content.trim();
            }
        }
        catch (Exception e) {}
        catch (OutOfMemoryError e) {}
        finally {
            // Closed whether or not reading succeeded; close errors are ignored.
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                }
            }
            stream = null;
        }

        if (content != null && content.length() != 0) {
            String[] arr = content.split("\r\n");
            if (arr != null && arr.length >= 1) {
                int i = 0;
                int cp = arr.length;

                while (i < cp) {
                    String line = arr[i];
                    SuggestionItem item = null;

                    if (!TextUtils.isEmpty(line)) {
                        String[] data = line.split(";");
                        if (data != null && data.length >= 2) {
                            if (!TextUtils.isEmpty(data[0])) {
                                if (!TextUtils.isEmpty(data[1])) {
                                    String url = data[1];
                                    if (url.startsWith("http://")) {
                                        url = url.substring("http://".length());
                                    }
                                    item = new SuggestionItem(data[0].trim(), data[1].trim(), 6);

                                    result.add(item);
                                }
                            }
                        }
                    }

                    i ++;
                }
            }
        }

        return result;
    }

    /**
     * Returns null for an empty prefix, a count below 1, an empty list, no hits, or any exception.
     */
    public ArrayList<SuggestionItem> matchSites(String prefix, int count) {
        ensureLoaded();

        try {
            if (TextUtils.isEmpty(prefix) || count < 1 || sites == null || sites.size() < 1) {
                return null;
            }

            System.currentTimeMillis();

            ArrayList<SuggestionItem> matched = null;
            Iterator<SuggestionItem> iterator = sites.iterator();
            while (iterator.hasNext()) {
                SuggestionItem item = iterator.next();
                boolean hit = item.matchesUrl(prefix);

                if (!hit) {
                    // A prefix of "." accepts every item, yielding the first count entries.
                    if (prefix.equalsIgnoreCase(".")) {
                        hit = true;
                    }
                }

                if (hit) {
                    if (matched == null) {
                        matched = new ArrayList();
                    }
                    matched.add(item);
                    // Stops at count hits, so the reordering only works among those.
                    if (matched.size() >= count) {
                        break;
                    }
                }
            }

            matched = prioritizeMatches(prefix, matched);
            return matched;
        }
        catch (Exception e) {}

        return null;
    }
}
