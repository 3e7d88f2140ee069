/*
 * Robolectric tests for three dialog types. Each test builds a dialog on a fresh activity, shows
 * it and drains the main looper so posted work runs. It then finds the dialog's visible texts by
 * walking its window's view tree and clicks them. One shared listener records the id of every view
 * it is handed, so a test can tell whether a click reached the listener it supplied or was handled
 * by the dialog itself, which it checks through isShowing.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    /**
     * Ids of the views passed to recorder, in click order; JUnit makes a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<Integer> clicked = new ArrayList<Integer>();
    private final View.OnClickListener recorder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked.add(v.getId());
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ResourceUtil is pointed at the resource package under the directory named by the
        // miniqb.installPath system property before any dialog is built; if the property is unset,
        // the path starts with "null".
        ResourceUtil.init(activity, System.getProperty("miniqb.installPath") + "/miniqbres.apk");
    }

    /**
     * Depth-first search, in child order, for the first visible TextView whose text equals the
     * given string. Returns null when nothing matches, so a caller can also assert that a text is
     * absent.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))
                && view.getVisibility() == View.VISIBLE) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same search from the dialog's decor view, except that it fails the test, naming the
     * missing text, instead of returning null.
     */
    private TextView shown(Dialog dialog, String text) {
        TextView view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, view);
        return view;
    }

    @Test
    public void alertDialogShowsItsPartsAndReportsTheButton() {
        QBAlertDialog dialog = new QBAlertDialog(activity, "地理位置授权", "是否允许？", 0, "允许", 1, "拒绝", 3,
                QBAlertDialog.TitleStyle.WHITE_WITHOUT_HEADER, false, (byte) 0, -1);
        dialog.setButtonListener(recorder);
        dialog.show();
        // Runs the work that show queued on the main looper, so the dialog's views are in place
        // before the search.
        shadowOf(Looper.getMainLooper()).idle();

        shown(dialog, "地理位置授权");
        shown(dialog, "是否允许？");
        shown(dialog, "允许");
        shown(dialog, "拒绝").performClick();
        assertEquals(1, clicked.size());
        // The click on the second button reached the supplied listener, identified by its id.
        assertEquals(QBAlertDialog.SECOND_BUTTON_ID, (int) clicked.get(0));
        // Without a listener a button just closes the dialog.
        QBAlertDialog plain = new QBAlertDialog(activity, "标题", "确定", null);
        plain.show();
        shadowOf(Looper.getMainLooper()).idle();
        shown(plain, "确定").performClick();
        assertFalse(plain.isShowing());
        // The dialog built with a single button text has no second button.
        assertNull(findText(plain.getWindow().getDecorView(), "拒绝"));
    }

    @Test
    public void dialogDismissedRightAfterShowCloses() {
        QBAlertDialog dialog = new QBAlertDialog(activity, "标题", "确定", null);
        dialog.show();
        // dismiss comes before the looper is drained, so whatever show posted still runs
        // afterwards; the dialog must stay closed anyway.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkboxDialogTogglesItsBoxAndCallsTheButtonListeners() {
        CheckboxConfirmDialog dialog = new CheckboxConfirmDialog(activity, ResourceUtil.getContext());
        dialog.setTitleText("确定删除这个任务吗？");
        dialog.setCheckboxLabel("同时删除文件");
        dialog.setPositiveButtonText("取消");
        dialog.setNegativeButton("删除", 0xFFF44837, recorder);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        shown(dialog, "确定删除这个任务吗？");
        TextView label = shown(dialog, "同时删除文件");
        assertFalse(dialog.isChecked());
        ((ViewGroup) label.getParent()).getChildAt(0).performClick();
        assertTrue(dialog.isChecked());

        // A known id lets the recorded id prove that the click went to the listener passed with
        // this button.
        shown(dialog, "删除").setId(7);
        shown(dialog, "删除").performClick();
        assertEquals(7, (int) clicked.get(0));
        // The button without a listener of its own dismisses.
        shown(dialog, "取消").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonListDialogShowsTitleAndButtons() {
        ButtonListDialog dialog = new ButtonListDialog(activity, 2);
        dialog.setTitleText("当前为非WiFi网络，是否继续？");
        dialog.setButtonText(0, "继续");
        // Only the second button gets the recording listener; the first has none.
        dialog.setButtonText(1, "取消", 0xFF333333, recorder);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        shown(dialog, "当前为非WiFi网络，是否继续？");
        shown(dialog, "取消").performClick();
        assertEquals(1, clicked.size());
        // A button with its own listener leaves the dialog open; the next click shows that a
        // button without one closes it.
        assertTrue(dialog.isShowing());
        shown(dialog, "继续").performClick();
        assertFalse(dialog.isShowing());
    }
}
