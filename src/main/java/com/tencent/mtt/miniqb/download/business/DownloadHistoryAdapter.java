/*
 * Builds the rows of a download history list on a ScrollAdapter and creates the views for its four
 * row types. loadDownloadList rebuilds the rows in a fixed order: a header row at position 0, a
 * section title at position 1, then either one empty-state row or one row per task from
 * DownloadManager.filterTasks(false). createViewHolder switches on each row's Item.type to build
 * its view, and bindViewHolder fills task rows with their DownloadTask. Row clicks and list
 * rebuilds are passed to two optional listeners, which must be set beforehand to receive them.
 */
package com.tencent.mtt.miniqb.download.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ItemCallback;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollRecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.util.List;

public class DownloadHistoryAdapter extends ScrollAdapter {
    /**
     * May stay null; onItemClick then drops the click.
     */
    private OnItemSelectListener itemListener;
    /**
     * Gets the task list after every rebuild; may stay null.
     */
    private OnListChangeListener listListener;

    public DownloadHistoryAdapter(ScrollRecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public ItemCallback createViewHolder(ViewGroup parent, int viewType) {
        final ItemCallback callback = new ItemCallback() {
            @Override
            public void onItemEvent(int event, int position) {
                switch (event) {
                    case -1:
                        // Event -1 rebinds a task row already on screen with true as the second
                        // bind argument, where bindViewHolder passes false. Positions 0 and 1 are
                        // skipped because they hold the header and the title. The instanceof check
                        // leaves out the empty-state row, which also sits at position 2.
                        if (position > 1 && targetView != null && DownloadHistoryAdapter.this.getItem(position) != null && targetView instanceof DownloadItemView) {
                            ((DownloadItemView) targetView).bind((DownloadTask) DownloadHistoryAdapter.this.getItem(position).data, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        final Context context = parent.getContext();
        // The types match those set in loadDownloadList: 0 task row, 1 section title, 2 header, 3
        // empty state. An unknown type returns a callback with no targetView.
        switch (viewType) {
            case 0:
                callback.setClickable(false);
                callback.targetView = new DownloadItemView(context);
                // Sets 24dp on the holder, while loadDownloadList stores 64dp on each task Item.
                callback.height = ViewUtils.dpToPx(24.0F, ResourceUtil.getContext());
                break;
            case 1:
                callback.setClickable(false);
                EllipsizeTextView sectionTitle = new EllipsizeTextView(context);
                sectionTitle.setGravity(Gravity.LEFT);
                sectionTitle.setText("最近下载");
                sectionTitle.setPadding(ViewUtils.dpToPx(24.0F, context), ViewUtils.dpToPx(10.0F, context), 0, 0);
                sectionTitle.setTextColor(Color.parseColor("#ff777777"));
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is the pixel value that dpToPx
                // returns; the other rows size their text the same way.
                sectionTitle.setTextSize(0, ViewUtils.dpToPx(14.0F, context));
                callback.targetView = sectionTitle;
                break;
            case 2:
                callback.setClickable(true);
                QBFrameLayout container = new QBFrameLayout(context);
                container.setBackgroundDrawable(ViewUtils.createStateDrawable(Color.parseColor("#ffffff"), Color.parseColor("#f5f6fa"), Color.parseColor("#f5f6fa")));
                EllipsizeTextView myFilesTitle = new EllipsizeTextView(context);
                myFilesTitle.setText("我的文件");
                myFilesTitle.setGravity(Gravity.CENTER_VERTICAL);
                myFilesTitle.setTextColor(Color.parseColor("#ff333333"));
                myFilesTitle.setTextSize(0, ViewUtils.dpToPx(16.0F, context));
                FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // 19 is Gravity.CENTER_VERTICAL | Gravity.LEFT, so the title is vertically
                // centered at the left, inset by 24dp.
                titleParams.gravity = 19;
                titleParams.leftMargin = ViewUtils.dpToPx(24.0F, context);
                container.addView(myFilesTitle, titleParams);
                EllipsizeTextView versionHint = new EllipsizeTextView(context);
                versionHint.setText("仅支持最新版QQ浏览器");
                versionHint.setGravity(Gravity.CENTER_VERTICAL);
                versionHint.setTextColor(Color.parseColor("#ff777777"));
                versionHint.setTextSize(0, ViewUtils.dpToPx(12.0F, context));
                FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                hintParams.rightMargin = ViewUtils.dpToPx(31.0F, context);
                // 21 is Gravity.CENTER_VERTICAL | Gravity.RIGHT. The 31dp margin keeps the hint to
                // the left of the arrow, which sits 16dp from the right edge.
                hintParams.gravity = 21;
                container.addView(versionHint, hintParams);
                SkinImageView arrow = new SkinImageView(context);
                arrow.setScaleType(ImageView.ScaleType.CENTER);
                arrow.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_arrow_icon"));
                FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                arrowParams.rightMargin = ViewUtils.dpToPx(16.0F, context);
                arrowParams.gravity = 21;
                container.addView(arrow, arrowParams);
                callback.targetView = container;
                break;
            case 3:
                callback.setClickable(false);
                EllipsizeTextView emptyText = new EllipsizeTextView(context);
                emptyText.setBackgroundColor(Color.WHITE);
                emptyText.setGravity(Gravity.CENTER);
                emptyText.setText("没有下载任务");
                emptyText.setTextColor(Color.parseColor("#ff777777"));
                emptyText.setTextSize(0, ViewUtils.dpToPx(14.0F, context));
                callback.targetView = emptyText;
                break;
            default:
                break;
        }
        return callback;
    }

    public void setItemListener(OnItemSelectListener listener) {
        this.itemListener = listener;
    }

    public void setListListener(OnListChangeListener listener) {
        this.listListener = listener;
    }

    /**
     * Each bind first clears clickability and the divider, so a row ends up clickable only if this
     * bind sets it. The header and title at positions 0 and 1, and the empty-state row, which has
     * no data, stay not clickable; task rows become clickable.
     */
    @Override
    public void bindViewHolder(ItemCallback holder, int position, int viewType) {
        super.bindViewHolder(holder, position, viewType);
        holder.setClickable(false);
        holder.setDividerVisible(false);
        if (position > 1) {
            Item item = getItem(position);
            // Only type 0 rows carry data, so the cast below meets the DownloadItemView made for
            // type 0.
            if (!(item == null || item.data == null)) {
                holder.setClickable(true);
                ((DownloadItemView) holder.targetView).bind((DownloadTask) item.data, false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row's Item.type, the value createViewHolder switches on.
        return getItem(position).type;
    }

    /**
     * Same as loadDownloadList: every call rebuilds the whole list.
     */
    public void refresh() {
        loadDownloadList();
    }

    public void loadDownloadList() {
        // Clearing first means repeated calls replace the rows rather than append to them.
        clearItems();
        List<DownloadTask> downloadingList = DownloadManager.filterTasks(false);
        Item header = new Item();
        header.height = ViewUtils.dpToPx(48.0F, this.recyclerView.getContext());
        header.type = 2;
        addItem(header);
        Item title = new Item();
        title.height = ViewUtils.dpToPx(32.0F, this.recyclerView.getContext());
        title.type = 1;
        addItem(title);
        // With a null or empty list, one 144dp empty-state row goes at position 2. With three
        // tasks, positions 2 to 4 hold 64dp task rows, five items in all.
        if (downloadingList == null || downloadingList.isEmpty()) {
            Item empty = new Item();
            empty.height = ViewUtils.dpToPx(144.0F, this.recyclerView.getContext());
            empty.type = 3;
            addItem(empty);
        } else {
            int i = 0;
            while (i < downloadingList.size()) {
                Item item = new Item();
                item.height = ViewUtils.dpToPx(64.0F, this.recyclerView.getContext());
                item.type = 0;
                item.data = downloadingList.get(i);
                addItem(item);
                i++;
            }
        }
        // The listener runs after every item is added and gets the list exactly as filterTasks
        // returned it, which may be null or empty.
        if (this.listListener != null) {
            this.listListener.onListChanged(downloadingList);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position is the raw adapter position, with header and title counted, so task rows
        // begin at 2 and the task index is position - 2.
        if (this.itemListener != null) {
            this.itemListener.onItemSelected(position);
        }
    }

    /**
     * Receives each rebuilt task list from loadDownloadList.
     */
    public interface OnListChangeListener {
        void onListChanged(List<DownloadTask> tasks);
    }

    /**
     * Receives the adapter position of a clicked row.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }
}
