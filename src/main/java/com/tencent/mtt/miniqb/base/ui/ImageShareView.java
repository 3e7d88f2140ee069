/*
 * Builds a full-screen dialog that pages through the host's bitmaps with zoomable views. A
 * page-number label sits on top and an edit bar at the bottom. The images list runs parallel to
 * the pager's pages, and the label, the editor and the start page all index into it. Taps on an
 * image toggle both overlays together. The back key first goes to an open editor, then closes the
 * floating page. Call init once before dismissWithAnimation.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.ImageEditView;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ImageActionListener;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ZoomImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.viewpager.QBViewPager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The image page for the host's bitmaps: a full-screen pager of zoomable images with the page
 * number above and the edit entry below. Editing opens the image editor, whose Done saves the
 * image and shows the share popup.
 */
public class ImageShareView extends FrameLayout implements ImageActionListener {
    /**
     * Created in init; before that, dismissWithAnimation does nothing.
     */
    private Dialog dialog = null;
    private QBViewPager pager;
    private TextView indexView;
    private LinearLayout bottomBar;
    private ImageEditView editView = null;
    /**
     * Entry i is the bitmap on page i, so it must only grow in step with pager.addView.
     */
    private ArrayList<Bitmap> images = new ArrayList<Bitmap>();

    public ImageShareView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Shows bitmaps in their map order, starting on the first one whose flag is true. The other
     * arguments are the request's window settings; only withAnimation is used here.
     */
    public void init(boolean videoType, String source, Map<String, Bitmap> bitmaps, Map<String, Boolean> localFlags,
                     Map<String, byte[]> extraData, int positionId, int windowType, boolean withAnimation) {
        Context context = getContext();
        int start = -1;
        pager = new QBViewPager(context);
        if (bitmaps != null) {
            for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
                // Null bitmaps get neither an image entry nor a page, which keeps the two aligned;
                // start counts only the kept entries.
                if (entry.getValue() == null) {
                    continue;
                }
                // The start < 0 check makes the first flagged entry win; with none flagged, paging
                // starts at 0.
                if (localFlags != null && Boolean.TRUE.equals(localFlags.get(entry.getKey())) && start < 0) {
                    start = images.size();
                }
                images.add(entry.getValue());
                ZoomImageView image = new ZoomImageView(context);
                image.setImageBitmap(entry.getValue());
                image.setGestureListener(this);
                pager.addView(image);
            }
        }
        pager.setOnPageChangeListener(new QBViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }

            @Override
            public void onPageScrollStateChanged(int state, int oldState) {
            }
        });
        addView(pager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float density = context.getResources().getDisplayMetrics().density;
        indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(16);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indexParams.topMargin = (int) (16 * density);
        addView(indexView, indexParams);

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER);
        bottomBar.setBackgroundColor(0x80000000);
        TextView editButton = new TextView(context);
        editButton.setText("编辑");
        editButton.setTextColor(Color.WHITE);
        editButton.setTextSize(16);
        editButton.setGravity(Gravity.CENTER);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        });
        bottomBar.addView(editButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(bottomBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density), Gravity.BOTTOM));

        // Jumps straight to the start page without a scroll animation.
        pager.setCurrentItem(Math.max(start, 0), 0, false);
        updateIndex();

        // An open editor gets the back key first and is closed only if it does not consume it;
        // otherwise the whole floating page closes.
        dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (editView != null) {
                    if (!editView.handleBack()) {
                        closeEditor();
                    }
                } else {
                    MiniQbLauncher.getInstance().closeFloatingPage(true, "fromBackKey", false);
                }
            }
        };
        dialog.setContentView(this);
        dialog.show();
        if (withAnimation) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
    }

    private void updateIndex() {
        // Current item 0 of three images shows "1/3"; an empty list shows nothing.
        indexView.setText(images.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + images.size());
    }

    private void openEditor() {
        // Allows only one editor at a time and nothing to edit when there are no images.
        if (images.isEmpty() || editView != null) {
            return;
        }
        // The editor works on the bitmap of the page showing now.
        editView = new ImageEditView(getContext(), images.get(pager.getCurrentItem()));
        editView.setResultCallback(new ImageEditView.EditCallback() {
            @Override
            public void onCancel() {
                closeEditor();
            }

            @Override
            public void onSaved(String result) {
                closeEditor();
            }
        });
        // Added last, so it covers the pager and both overlays.
        addView(editView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void closeEditor() {
        if (editView != null) {
            removeView(editView);
            editView = null;
        }
    }

    @Override
    public void onImageClick() {
        bottomBar.setVisibility(bottomBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        // The label copies the bar's new visibility, so the two always show or hide together.
        indexView.setVisibility(bottomBar.getVisibility());
    }

    @Override
    public boolean onImageLongClick(View view) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public void dismissWithAnimation(String source, boolean animate) {
        // Fades out over 250 ms and dismisses at the end; without animation it dismisses at once.
        // If the dialog is not showing, it does nothing.
        if (animate && dialog != null && dialog.isShowing()) {
            animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }).start();
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
