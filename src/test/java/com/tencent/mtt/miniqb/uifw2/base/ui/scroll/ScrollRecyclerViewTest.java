/*
 * Tests ScrollRecyclerView with ten 50px text rows in a 300x120 viewport, measured and laid out by
 * hand without a window. A small adapter records item clicks and tags each row view with its view
 * type. shownTexts reports each child as "top:text", sorted by top. Tests use it to check which
 * rows are laid out, where, and with what data after scrolling, refreshing, changing a type or
 * entering selection.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollRecyclerViewTest {
    private ScrollRecyclerView list;
    private NamesAdapter adapter;

    /** One 50px row per name. */
    static class NamesAdapter extends ScrollAdapter {
        /**
         * Positions passed to onItemClick, in order.
         */
        final List<Integer> clicked = new ArrayList<Integer>();

        NamesAdapter(ScrollRecyclerView recyclerView) {
            super(recyclerView);
        }

        void setNames(String... names) {
            // Clears the existing items first, so each call replaces the earlier names.
            clearItems();
            for (String name : names) {
                Item item = new Item();
                item.height = 50;
                item.data = name;
                addItem(item);
            }
        }

        @Override
        public ItemCallback createViewHolder(ViewGroup parent, int viewType) {
            ItemCallback callback = new ItemCallback();
            callback.targetView = new TextView(parent.getContext());
            // The view type is kept in the tag so a test can see which type each row view was
            // created for.
            callback.targetView.setTag(viewType);
            return callback;
        }

        @Override
        public void bindViewHolder(ItemCallback holder, int position, int viewType) {
            super.bindViewHolder(holder, position, viewType);
            ((TextView) holder.targetView).setText((String) getItem(position).data);
        }

        @Override
        public void onItemClick(int position) {
            clicked.add(position);
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtil.init(activity, System.getProperty("miniqb.installPath") + "/miniqbres.apk");
        list = new ScrollRecyclerView(activity, true, false);
        adapter = new NamesAdapter(list);
        adapter.setNames("a0", "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9");
        list.setAdapter(adapter);
        // With 120px of height and 50px rows, rows a0 to a2 are laid out, and a2 is cut off at the
        // bottom.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 120);
    }

    private List<String> shownTexts() {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            texts.add(child.getTop() + ":" + ((TextView) child).getText());
        }
        java.util.Collections.sort(texts, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Orders by top as a number; a plain string sort would put "100:a2" before "20:a3"
                // and misplace negative tops.
                return Integer.parseInt(a.split(":")[0]) - Integer.parseInt(b.split(":")[0]);
            }
        });
        return texts;
    }

    @Test
    public void showsTheItemsInViewAndFollowsScrolling() {
        assertEquals("[0:a0, 50:a1, 100:a2]", shownTexts().toString());
        list.scrollBy(0, 130);
        // After 130px, a2's top is 100 - 130 = -30, a3 is at 20 and a4 at 70.
        assertEquals("[-30:a2, 20:a3, 70:a4]", shownTexts().toString());
        // The end is a hard stop while the list is at rest.
        list.scrollToPositionWithOffset(9, 0);
        // Ten rows make 500px of content; less the 120px viewport, the largest offset is 380. Row
        // 9 therefore cannot reach the top, and the last rows end at the bottom edge, with a7 at
        // 350 - 380 = -30.
        assertEquals(380, list.scrollOffset);
        assertEquals("[-30:a7, 20:a8, 70:a9]", shownTexts().toString());
    }

    @Test
    public void refreshShowsTheNewItems() {
        list.scrollBy(0, 200);
        adapter.setNames("b0", "b1");
        // Called right after setNames; the test expects the two new rows at the top, even though
        // the list had been scrolled down 200px.
        list.scrollToPosition(-1);
        assertEquals("[0:b0, 50:b1]", shownTexts().toString());
        // The shown rows are bound to their new items.
        adapter.setNames("c0", "c1");
        adapter.refreshViews();
        assertEquals("[0:c0, 50:c1]", shownTexts().toString());
    }

    @Test
    public void eachItemIsMadeAsItsOwnType() {
        // Only item 1 gets type 3; the others keep 0, as the tag check below expects.
        adapter.getItem(1).type = 3;
        adapter.refreshViews();
        assertEquals("[0:a0, 50:a1, 100:a2]", shownTexts().toString());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            assertEquals(row.getText().equals("a1") ? 3 : 0, row.getTag());
        }
    }

    @Test
    public void tapsGoToTheAdapterOrSelectInSelectionState() {
        // A tap outside selection goes to onItemClick with the tapped row's position.
        list.getChildAt(1).performClick();
        assertEquals(1, (int) adapter.clicked.get(0));
        // Once switchToStateOne returns true, a tap selects its row instead of reaching
        // onItemClick, so clicked keeps its single entry; switchToStateZero then empties the
        // selection.
        assertTrue(list.switchToStateOne());
        View row = list.getChildAt(0);
        row.performClick();
        assertEquals(1, adapter.clicked.size());
        assertEquals(1, adapter.getSelectedPositions().size());
        assertTrue(list.switchToStateZero());
        assertTrue(adapter.getSelectedPositions().isEmpty());
    }
}
