/*
 * Keeps one lazily built suggestion panel: a vertical layout with two row containers, the server's
 * words first and the matching history and site entries below. show() attaches it to the mid
 * page's content layout under the toolbar, refreshWords() and refreshList() each rebuild only
 * their own container, and hide() detaches it. Every row is built by addRow(); a tap hides the
 * panel and hands the row's target URL to the launcher's mid page view. release() detaches the
 * panel and drops the singleton so the next getInstance() builds a fresh one.
 */
package com.tencent.mtt.miniqb.base.ui.suggest;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.util.ArrayList;

/**
 * The suggestion panel under the address bar: the words from the suggestion server above the
 * matching history and site entries. A tap on a word searches it, a tap on an entry opens its
 * URL; both close the panel.
 */
public class SuggestPopupManager {

    /**
     * Created on first getInstance() and cleared by release(); both are synchronized on the class.
     */
    private static SuggestPopupManager instance = null;

    private SuggestionPresenter presenter = null;

    /**
     * Built once by ensurePanel(); wordRows and listRows are its two children in that order, so
     * words always sit above entries.
     */
    private LinearLayout panel = null;
    private LinearLayout wordRows = null;
    private LinearLayout listRows = null;

    public static synchronized SuggestPopupManager getInstance() {
        if (instance == null) {
            instance = new SuggestPopupManager();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            // The panel is detached before the references go, so no view of the old instance stays
            // in the mid page layout.
            instance.hide();
            instance.presenter = null;
            instance.panel = null;
            instance = null;
        }
    }

    public void setListener(SuggestionPresenter presenter) {
        this.presenter = presenter;
    }

    public boolean isShowing() {
        // A panel that is built but has no parent counts as hidden.
        return panel != null && panel.getParent() != null;
    }

    /**
     * Attaches the panel to the mid page's content layout, below the address bar. The panel stays
     * empty until the first refresh.
     */
    public void show(Context context, AddressBarView.InputMode mode, boolean selectAll, String url) {
        ensurePanel(context);
        // A second show() while attached does nothing, so the panel is never added twice; addView
        // throws for a view that already has a parent.
        if (isShowing()) {
            return;
        }
        FrameLayout content = MidPageHolder.getInstance().getContentLayout();
        // Without a content layout the panel stays built but unattached, and isShowing() stays
        // false.
        if (content != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            lp.topMargin = ResourceUtil.getDimenPixelSize("x5_midpage_toolbar_height");
            content.addView(panel, lp);
        }
    }

    public void hide() {
        if (isShowing()) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }

    public void clearPanel() {
        // Before the first ensurePanel() there are no rows to clear.
        if (panel != null) {
            wordRows.removeAllViews();
            listRows.removeAllViews();
        }
    }

    /**
     * Shows at most maxCount of the server's words, then its bottom entries.
     */
    public void refreshWords(Context context, String prefix, ArrayList<AssociationalWordInfo> words,
                             ArrayList<AssociationalWordInfo> bottom, int maxCount) {
        ensurePanel(context);
        wordRows.removeAllViews();
        int count = 0;
        if (words != null) {
            for (AssociationalWordInfo info : words) {
                // Only words that produce a row count toward maxCount: with maxCount 3 and words
                // [a, empty, b, c, d], rows a, b and c are shown. Bottom words follow with no
                // limit.
                if (count >= maxCount) {
                    break;
                }
                if (addWord(context, info)) {
                    count++;
                }
            }
        }
        if (bottom != null) {
            for (AssociationalWordInfo info : bottom) {
                addWord(context, info);
            }
        }
    }

    /**
     * Shows the history and site entries that match the typed prefix.
     */
    public void refreshList(Context context, String prefix, AddressBarView.InputMode mode, ArrayList<SuggestionItem> items) {
        ensurePanel(context);
        listRows.removeAllViews();
        if (items == null) {
            return;
        }
        for (SuggestionItem item : items) {
            if (item == null || TextUtils.isEmpty(item.url)) {
                continue;
            }
            // Entries without a URL were skipped above; the title falls back to the URL, and a tap
            // opens rawUrl when set, else url.
            String title = TextUtils.isEmpty(item.title) ? item.url : item.title;
            addRow(context, listRows, title, item.url, TextUtils.isEmpty(item.rawUrl) ? item.url : item.rawUrl);
        }
    }

    private boolean addWord(Context context, AssociationalWordInfo info) {
        if (info == null || TextUtils.isEmpty(info.sWord)) {
            return false;
        }
        // A word row has no subtitle, and its target is the search URL prefix plus the
        // query-encoded word.
        addRow(context, wordRows, info.sWord, null, ViewUtils.searchUrlPrefix + ViewUtils.encodeQuery(info.sWord));
        return true;
    }

    private void addRow(Context context, LinearLayout rows, String text, String subtitle, final String target) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = ViewUtils.dpToPx(12f);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setBackgroundColor(0xffffffff);

        TextView title = new TextView(context);
        title.setSingleLine(true);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTextColor(0xff333333);
        title.setText(text);
        row.addView(title);

        if (subtitle != null) {
            TextView sub = new TextView(context);
            sub.setSingleLine(true);
            sub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            sub.setTextColor(0xff999999);
            sub.setText(subtitle);
            row.addView(sub);
        }

        // The panel is hidden first; navigation and the end of input happen only while the
        // launcher has a mid page view.
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hide();
                if (MiniQbLauncher.midPageView != null) {
                    MiniQbLauncher.midPageView.navigate(target);
                    MiniQbLauncher.midPageView.onInputFinished();
                }
            }
        });
        rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Rows use the Context of the first call; later contexts are ignored until release() drops the
     * instance.
     */
    private void ensurePanel(Context context) {
        if (panel != null) {
            return;
        }
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xffe5e5e5);
        wordRows = new LinearLayout(context);
        wordRows.setOrientation(LinearLayout.VERTICAL);
        listRows = new LinearLayout(context);
        listRows.setOrientation(LinearLayout.VERTICAL);
        panel.addView(wordRows);
        panel.addView(listRows);
    }
}
