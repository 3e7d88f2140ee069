package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Adapter of a ScrollRecyclerView over a list of Items (height, type, data). A subclass makes the
 * item views (createViewHolder) and fills them (bindViewHolder). A tap on an item goes to
 * onItemClick and the action listener; in selection mode (mode 1) it checks or unchecks a clickable
 * item instead.
 */
public abstract class ScrollAdapter extends RecyclerView.Adapter {

    /** One row: its height in pixels, its view type and its data. */
    public static class Item {
        public int height;
        public int type;
        public Object data;
    }

    /** A band drawn along the bottom of an item: its height, colour name and side insets. */
    public static class ScrollBarStyle {
        public int height;
        public String color;
        public int left;
        public int right;

        public ScrollBarStyle(int height, String color, int left, int right) {
            this.height = height;
            this.color = color;
            this.left = left;
            this.right = right;
        }
    }

    public interface OnItemActionListener {
        void onItemAction(View viewItem, int position, ItemCallback itemCallback);

        void onItemClick(View viewItem, int position, ItemCallback itemCallback);

        boolean onItemLongPress(View viewItem, int viewType);

        void onItemChecked(View viewItem, int viewType, boolean isChecked);
    }

    protected ScrollRecyclerView recyclerView;
    private final ArrayList<Item> items = new ArrayList<Item>();
    private final ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
    /** Positions being deleted; their holders answer status 8654634. */
    public Set<Integer> deletingPositions = new HashSet<Integer>();
    /** A view outside the items (a header or footer) that follows the theme with the list. */
    public ScrollItemView extraView;
    private OnItemActionListener actionListener;
    private int mode = 0;

    public ScrollAdapter(ScrollRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public abstract ItemCallback createViewHolder(ViewGroup parent, int viewType);

    /** Fills the item's view for the position; the base only records the position. */
    public void bindViewHolder(ItemCallback holder, int position, int viewType) {
        holder.position = position;
    }

    /** An item was tapped outside selection mode. */
    public void onItemClick(int position) {
    }

    public void onModeChanged() {
    }

    /** The items changed: the list shows them again. */
    public void refreshViews() {
        notifyDataSetChanged();
    }

    public void setItemActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
        checkedPositions.clear();
    }

    public Item getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemHeight(int position) {
        Item item = getItem(position);
        return item == null ? 0 : item.height;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = getItem(position);
        return item == null ? 0 : item.type;
    }

    /** 0 for normal use, 1 for selection; leaving selection clears the checked items. */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode != 1) {
            checkedPositions.clear();
        }
    }

    public boolean isItemChecked(int position) {
        return checkedPositions.contains(position);
    }

    public ArrayList<Integer> getSelectedPositions() {
        return new ArrayList<Integer>(checkedPositions);
    }

    /** Starts moving an item by drag; items of this list keep their order, so nothing moves. */
    public void startDrag(ScrollRecyclerView.ScrollViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemCallback callback = createViewHolder(parent, viewType);
        final ScrollRecyclerView.ScrollViewHolder holder = new ScrollRecyclerView.ScrollViewHolder(callback.targetView, recyclerView);
        holder.setCallback(callback);
        callback.targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemTapped(v, holder.position, callback);
            }
        });
        callback.targetView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return callback.longClickable && actionListener != null
                        && actionListener.onItemLongPress(v, getItemViewType(holder.position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemCallback callback = ((ScrollRecyclerView.ScrollViewHolder) holder).callback;
        bindViewHolder(callback, position, getItemViewType(position));
    }

    void onItemTapped(View view, int position, ItemCallback callback) {
        if (position < 0 || mode == 1 && !callback.clickable) {
            return;
        }
        if (mode == 1) {
            boolean checked = !isItemChecked(position);
            if (checked) {
                checkedPositions.add(position);
            } else {
                checkedPositions.remove(Integer.valueOf(position));
            }
            if (actionListener != null) {
                actionListener.onItemChecked(view, getItemViewType(position), checked);
            }
            return;
        }
        onItemClick(position);
        if (actionListener != null) {
            actionListener.onItemClick(view, position, callback);
        }
    }
}
