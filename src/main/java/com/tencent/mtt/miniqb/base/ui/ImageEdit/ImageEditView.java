/*
 * A full-screen image editor that stacks an IMGView under overlay layers: a top button bar, a
 * bottom toolbar, a color bar built on first use, a delete bar shown while dragging, a crop
 * toolbar, a text editor and a share popup. Every control sends its clicks to onClick, which
 * dispatches on the negative ids given to views as they are built. Image gestures and edit actions
 * come back through listener callbacks that show or hide controlView, the delete bar and the text
 * editor, so several paths share that visibility state. The done button writes the edited bitmap
 * to temp.jpg and opens the share popup. Outcomes and per-feature counters go to
 * ImageShare.reportEditClick and then to EditCallback.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.StorageUtils;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.CropActionListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.EditEventListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.GestureListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.OverlayListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.ViewStateListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.core.EditMode;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.util.EditStyle;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.util.ImageEditUtils;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.panel.EditToolbar;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.panel.SharePopupMenu;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.panel.TextEditorView;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ImageShare;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Later children of this FrameLayout draw above earlier ones, so imageView (added first) is always
 * the bottom layer, and each overlay added later covers it.
 */
public class ImageEditView extends FrameLayout implements View.OnClickListener,
        EditEventListener {

    /**
     * Owns the bitmap, the edit mode and all drawing; this class only sets its mode, paint color
     * and style and reacts to its listeners.
     */
    protected IMGView imageView;
    private SharePopupMenu overlayView;
    private EditCallback resultCallback;
    private Context context;
    private LinearLayout toolBar;
    private RelativeLayout bottomBar;
    private LinearLayout colorBar;
    private Button cancelButton;
    private Button doneButton;
    private ImageView brushButton;
    private ImageView textButton;
    private ImageView cutButton;
    private LinearLayout controlView;
    private LinearLayout deleteBar = null;
    private ImageView deleteIcon;
    private TextView deleteText;
    /**
     * Last highlight state set by setDeleteHighlight; hideDeleteBar returns it so the gesture
     * listener learns whether a drag ended over the delete bar.
     */
    private boolean deleteActive = false;
    private EditStyle style = null;
    private TextEditorView inputView = null;
    private EditToolbar cropView = null;
    /**
     * Starts equal to the color of the slot built with the focused red resource in initColorBar,
     * so paint color and the enlarged swatch agree before any tap.
     */
    private int selectedColor = -189680;
    private View selectedColorView = null;
    private final Bitmap bitmap;

    /**
     * Usage counters sent with every reportEditClick call; shownCount rises on each finished image
     * action, styleCount on text confirm, cropCount on crop confirm, saveCount on a non-null save
     * result, the others by share type.
     */
    private int shownCount = 0;
    private int styleCount = 0;
    private int cropCount = 0;
    private int graffitiCount = 0;
    private int mosaicCount = 0;
    private int eraseCount = 0;
    private int saveCount = 0;

    public ImageEditView(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.bitmap = bitmap;

        setBackgroundColor(Color.BLACK);
        initViews();
    }

    /**
     * Builds a clickable toolbar icon routed to onClick, sized and spaced in dp and appended to
     * parent; the caller assigns the id that onClick dispatches on.
     */
    private ImageView createIcon(String resName, int resId, int dwsize, int dhsize,
                                 int ml, int mt, int mr, int mb, ViewGroup parent) {
        ImageView icon = new ImageView(context);
        ImageEditUtils.setImage(icon, resName, 0);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setOnClickListener(this);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(ViewUtils.dpToPx(dwsize),
                ViewUtils.dpToPx(dhsize));
        lp.setMargins(ViewUtils.dpToPx(ml), ViewUtils.dpToPx(mt), ViewUtils.dpToPx(mr), ViewUtils.dpToPx(mb));
        parent.addView(icon, lp);
        return icon;
    }

    /**
     * Swaps the selection highlight by rebuilding views: the old swatch is recreated at 18dp with
     * its unfocused resource and the new one at 24dp with its focused resource, each under its own
     * id so onClick still matches it. Each slot holds a single swatch, so re-adding it at the end
     * leaves it in place. Tapping the already selected swatch does nothing. Example: with -2812
     * selected, tapping -2810 shrinks -2812, sets paint color -15670505 and enlarges -2810.
     */
    private void selectColor(int color, View newColor) {
        if (newColor != selectedColorView) {
            if (selectedColorView != null) {
                ViewGroup parent = (ViewGroup) selectedColorView.getParent();
                int id = selectedColorView.getId();
                parent.removeView(selectedColorView);
                ImageEditUtils.addColorView(context,
                        selectedColor, id, 18, 18, ImageEditUtils.getColorResName(selectedColor, false),
                        parent, this);
            }

            selectedColor = color;
            imageView.setPaintColor(selectedColor);
            ViewGroup parent = (ViewGroup) newColor.getParent();
            int id = newColor.getId();
            parent.removeView(newColor);
            selectedColorView = ImageEditUtils.addColorView(context,
                    selectedColor, id, 24, 24, ImageEditUtils.getColorResName(selectedColor, true),
                    parent, this);
        }
    }

    /**
     * Builds the layers in order: the image view first, then the full-size controlView holding
     * both bars, so the controls draw over the image.
     */
    private void initViews() {
        imageView = new IMGView(context);
        imageView.setBitmap(bitmap);
        FrameLayout.LayoutParams lp = new LayoutParams(-1, -1);
        addView(imageView, lp);

        controlView = new LinearLayout(context);
        controlView.setContentDescription("ControlView");
        lp = new LayoutParams(-1, -1);
        addView(controlView, lp);

        initBottomBar();

        // Bridges image gestures to this view: text taps open the editor, and drags drive the
        // delete bar.
        imageView.setGestureListener(new GestureListener() {
            @Override
            public void onEditText(View view) {
                if (view instanceof TextEditorView) {
                    showInputView((TextEditorView) view);
                }
            }

            @Override
            public void onDragStart() {
                showDeleteBar();
            }

            @Override
            public boolean onDragEnd() {
                return hideDeleteBar();
            }

            @Override
            public boolean canTouch() {
                // Blocks image gestures while the text editor overlay is on screen.
                return inputView == null || !inputView.isShown();
            }

            @Override
            @SuppressLint("NewApi")
            public boolean onDragMove(float x, float y) {
                // Called before any setDeleteHighlight so that deleteBar, deleteIcon and
                // deleteText exist; setDeleteHighlight uses them without null checks.
                showDeleteBar();
                // The early rejection compares y against half the height.
                // Drags in the upper part of the view therefore never reach the delete-bar
                // geometry below.
                if (y < imageView.getHeight() / 2) {
                    return setDeleteHighlight(false);
                } else {
                    if (y < deleteBar.getY()) {
                        return setDeleteHighlight(false);
                    }
                    // Highlight only when the drag point is near the centre of the delete bar
                    float barCenterX = deleteBar.getX() + deleteBar.getWidth() / 2;
                    float barCenterY = deleteBar.getY() + deleteBar.getHeight() / 2;
                    int barHeight = deleteBar.getHeight();
                    // Example: a bar at x=0, y=952, 1080 wide and 48 high gives a centre of (540,
                    // 976); the drag highlights for x in (492, 588) and y above 952, since centre
                    // minus half the height is the bar's top edge.
                    if (x > (barCenterX - barHeight) && x < (barCenterX + barHeight)
                            && y > (barCenterY - barHeight / 2)) {
                        return setDeleteHighlight(true);
                    }
                    return setDeleteHighlight(false);
                }
            }

            @Override
            public void onRemoveText(View view) {
                if (view instanceof TextEditorView) {
                    removeInputView((TextEditorView) view);
                }
            }
        });
        // Hides the controls while an image action runs and brings them back when it ends, so they
        // never cover the area being edited.
        imageView.setActionListener(new ViewStateListener() {
            @Override
            public void onActionStart() {
                if (controlView != null) {
                    controlView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onActionEnd() {
                if (controlView != null) {
                    controlView.setVisibility(View.VISIBLE);
                }
                shownCount++;
            }

            @Override
            public void onActionCancel() {
            }
        });
    }

    /**
     * Shared by drag start and every drag move; the guard builds the bar only when none is
     * showing, so repeated moves do not stack new bars.
     */
    private void showDeleteBar() {
        imageView.invalidate();
        if (deleteBar == null || !deleteBar.isShown()) {
            deleteBar = new LinearLayout(context);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    ViewUtils.dpToPx(48));
            lp.gravity = Gravity.BOTTOM;
            addView(deleteBar, lp);
            deleteBar.setOrientation(LinearLayout.VERTICAL);
            // Runs from transparent at the top to translucent black at the bottom, keeping the
            // icon and prompt readable over the image.
            int colors[] = {0, Color.argb(140, 0, 0, 0)};
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, colors);
            ImageEditUtils.setBackground(deleteBar, gd);

            LinearLayout barIcon = new LinearLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    -1, ViewUtils.dpToPx(20));
            deleteBar.addView(barIcon, llp);
            barIcon.setGravity(Gravity.CENTER);
            deleteIcon = new ImageView(context);
            ImageEditUtils.setImage(deleteIcon, "x5_image_edit_gc_close", 0);
            llp = new LinearLayout.LayoutParams(ViewUtils.dpToPx(20),
                    ViewUtils.dpToPx(20));
            llp.gravity = Gravity.CENTER;
            barIcon.addView(deleteIcon, llp);

            LinearLayout barText = new LinearLayout(context);
            llp = new LinearLayout.LayoutParams(
                    -1, ViewUtils.dpToPx(20));
            deleteBar.addView(barText, llp);
            barText.setGravity(Gravity.CENTER);
            deleteText = new TextView(context);
            deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            deleteText.setText("拖动到此处删除");
            deleteText.setTextColor(0xFFFFFFFF);
            llp = new LinearLayout.LayoutParams(ViewUtils.dpToPx(72),
                    ViewUtils.dpToPx(20));
            llp.gravity = Gravity.CENTER;
            barText.addView(deleteText, llp);

            // The delete bar sits at the bottom where the toolbar is, so the controls are hidden
            // while it shows.
            if (controlView != null) {
                controlView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Always restores controlView. It drops the bar and its child references so the next drag
     * builds a fresh bar, and returns deleteActive whether or not a bar existed.
     */
    private boolean hideDeleteBar() {
        imageView.invalidate();
        if (controlView != null) {
            controlView.setVisibility(View.VISIBLE);
            controlView.invalidate();
        }
        if (deleteBar == null) {
            return deleteActive;
        }
        removeView(deleteBar);
        deleteBar = null;
        deleteText = null;
        deleteIcon = null;
        return deleteActive;
    }

    /**
     * Lays out controlView vertically: the 48dp button bar at the top, a weight-1 spacer that
     * takes the remaining height, and the 84dp bottom bar at the bottom.
     */
    private void initBottomBar() {
        if (controlView != null) {
            controlView.setOrientation(LinearLayout.VERTICAL);
            initButtonBar();
            LinearLayout spacer = new LinearLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    -1, -1, 1);
            controlView.addView(spacer, llp);

            bottomBar = new RelativeLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(84));
            // Keeps the original padding on the other sides and adds 10dp at the bottom only.
            bottomBar.setPadding(bottomBar.getPaddingLeft(),
                    bottomBar.getPaddingTop(), bottomBar.getPaddingRight(),
                    ViewUtils.dpToPx(10));
            controlView.addView(bottomBar, lp);
            int colors[] = {0, Color.argb(140, 0, 0, 0)};
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, colors);
            ImageEditUtils.setBackground(bottomBar, gd);

            toolBar = new LinearLayout(context);
            // onClick matches this id to no case, so the default branch ignores it; having a
            // listener makes the bar clickable, so it takes taps that land between icons.
            toolBar.setId(-2815);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(24));
            // -1 equals RelativeLayout.TRUE, pinning the 24dp toolbar to the bottom of the bar;
            // the color bar is later pinned to the top of the same bar.
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            rllp.addRule(RelativeLayout.ALIGN_BOTTOM);
            toolBar.setOnClickListener(this);
            bottomBar.addView(toolBar, rllp);

            // Three equal-weight columns place brush at the left, text in the centre and cut at
            // the right; the 44dp outer margins keep the two side icons away from the screen
            // edges.
            LinearLayout left = new LinearLayout(context);
            llp = new LinearLayout.LayoutParams(-1, -1, 1);
            toolBar.addView(left, llp);
            LinearLayout center = new LinearLayout(context);
            llp = new LinearLayout.LayoutParams(-1, -1, 1);
            center.setGravity(Gravity.CENTER);
            toolBar.addView(center, llp);
            LinearLayout right = new LinearLayout(context);
            llp = new LinearLayout.LayoutParams(-1, -1, 1);
            right.setOrientation(LinearLayout.HORIZONTAL);
            right.setGravity(Gravity.RIGHT);
            toolBar.addView(right, llp);
            brushButton = createIcon("x5_image_edit_brush", 0, 22, 22, 44,
                    0, 0, 0, left);
            brushButton.setId(-2803);
            textButton = createIcon("x5_image_eidt_text", 0, 22, 22,
                    0, 0, 0, 0, center);
            textButton.setId(-2802);
            cutButton = createIcon("x5_image_eidt_cut", 0, 22, 22,
                    0, 0, 44, 0, right);
            cutButton.setId(-2801);
        }
    }

    /**
     * The cancel and done buttons are each 66dp wide at the two ends, pushed apart by a weight-1
     * spacer; their ids are the ones onClick routes to cancel and save.
     */
    private void initButtonBar() {
        LinearLayout buttonBar = new LinearLayout(context);
        LinearLayout.LayoutParams llp;
        llp = new LinearLayout.LayoutParams(
                -1, ViewUtils.dpToPx(48));
        controlView.addView(buttonBar, llp);
        // The reverse of the bottom gradient: dark at the top edge fading to transparent toward
        // the image.
        int colors[] = {Color.argb(140, 0, 0, 0), 0};
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        ImageEditUtils.setBackground(buttonBar, gd);

        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancelButton.setTextColor(0xFFFFFFFF);
        cancelButton.setBackgroundColor(0);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setLineSpacing(0, 1.2f);
        cancelButton.setOnClickListener(this);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setId(-2805);
        llp = new LinearLayout.LayoutParams(ViewUtils.dpToPx(66), -1);
        buttonBar.addView(cancelButton, llp);

        LinearLayout spacer = new LinearLayout(context);
        llp = new LinearLayout.LayoutParams(
                -1, -1, 1);
        buttonBar.addView(spacer, llp);

        doneButton = new Button(context);
        doneButton.setText("完成");
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        doneButton.setTextColor(-11756806);
        doneButton.setBackgroundColor(0);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setLineSpacing(0, 1.2f);
        doneButton.setOnClickListener(this);
        doneButton.setPadding(0, 0, 0, 0);
        doneButton.setId(-2804);
        llp = new LinearLayout.LayoutParams(ViewUtils.dpToPx(66), -1);
        buttonBar.addView(doneButton, llp);
    }

    /**
     * Only graffiti and mosaic have an undo; in any other mode the undo swatch does nothing.
     */
    private void undoLast() {
        EditMode mode = imageView.getMode();
        if (mode == EditMode.GRAFFITI) {
            imageView.undoGraffiti();
        } else if (mode == EditMode.MOSAIC) {
            imageView.undoMosaic();
        }
    }

    /**
     * Renders the edited image to a fixed temp.jpg under tencent/tbs/image in writable storage,
     * overwriting any earlier save. Every outcome ends in EditCallback.onSaved, directly with null
     * on failure or later from the share popup, so setResultCallback must be called first because
     * resultCallback is used here without a null check.
     */
    private void saveImage() {
        boolean success = false;
        String savePath = null;
        File storageDir = StorageUtils.getWritableStorageDir(getContext());
        if (storageDir != null) {
            savePath = storageDir.getAbsolutePath().concat(File.separator).concat("tencent")
                    .concat(File.separator).concat("tbs").concat(File.separator).concat("image");

            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }

        // If the storage dir is null, savePath is still null here. Concatenation then gives the
        // string "null/temp.jpg", which is never empty, so the isEmpty check below does not stop
        // it.
        savePath = savePath + File.separator + "temp.jpg";
        if (!TextUtils.isEmpty(savePath)) {
            Bitmap editedBitmap = imageView.getEditedBitmap();
            File savedFile = new File(savePath);
            // With no edited bitmap the save stops early, reports code 2 and hands null to the
            // callback.
            if (editedBitmap == null) {
                ImageShare.reportEditClick(2, shownCount, styleCount, cropCount,
                        graffitiCount, mosaicCount, eraseCount, saveCount);
                resultCallback.onSaved(null);
                return;
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(savedFile);
                // JPEG at quality 80. An I/O failure is swallowed and leaves success false, which
                // leads to report code 3 and a null result below.
                editedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                success = true;
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
            // The rendered copy is recycled whether or not the write succeeded, so it must not be
            // used after this point.
            editedBitmap.recycle();
        }
        if (success) {
            // The popup is built once and added above every other layer; later saves show the same
            // instance again instead of adding another.
            if (overlayView == null) {
                overlayView = new SharePopupMenu(context, savePath, new OverlayListener() {

                    @Override
                    public void onSave(String result) {
                        // Only a non-null result counts as a save; the report is sent with code 0
                        // and the callback receives the result either way.
                        if (result != null)
                            saveCount++;
                        ImageShare.reportEditClick(0, shownCount, styleCount, cropCount, graffitiCount,
                                mosaicCount, eraseCount, saveCount);
                        resultCallback.onSaved(result);
                    }

                    @Override
                    public void onShare(int type) {
                        // Share types 1, 2 and 3 raise graffitiCount, mosaicCount and eraseCount;
                        // any other type changes nothing.
                        switch (type) {
                            case 1:
                                ++graffitiCount;
                                break;
                            case 2:
                                ++mosaicCount;
                                break;
                            case 3:
                                ++eraseCount;
                                break;
                        }
                    }
                });
                LayoutParams lp = new LayoutParams(-1, -1);
                addView(overlayView, lp);
            } else {
                overlayView.setVisibility(View.VISIBLE);
            }
        } else {
            ImageShare.reportEditClick(3, shownCount, styleCount, cropCount, graffitiCount,
                    mosaicCount, eraseCount, saveCount);
            resultCallback.onSaved(null);
        }

    }

    /**
     * Acts as a toggle. Entering graffiti switches to the focused brush icon and shows the color
     * bar, building it the first time. Tapping again returns to NONE and hides the bar with
     * INVISIBLE, which keeps its layout space.
     */
    private void toggleBrush() {
        if (EditMode.GRAFFITI != imageView.getMode()) {
            setEditMode(EditMode.GRAFFITI);
            ImageEditUtils.setImage(brushButton, "x5_image_edit_brush_focus", 0);
            if (colorBar == null) {
                initColorBar();
            } else {
                colorBar.setVisibility(View.VISIBLE);
            }
        } else {
            setEditMode(EditMode.NONE);
            ImageEditUtils.setImage(brushButton, "x5_image_edit_brush", 0);
            colorBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds nine equal-weight slots sharing one LayoutParams: eight color swatches and an undo
     * entry, each with the id onClick dispatches on.
     */
    private void initColorBar() {
        colorBar = new LinearLayout(context);
        colorBar.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(24));
        rllp.setMargins(ViewUtils.dpToPx(10), 0, ViewUtils.dpToPx(10), 0);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        rllp.addRule(RelativeLayout.ALIGN_BOTTOM);
        colorBar.setOnClickListener(this);
        bottomBar.addView(colorBar, rllp);

        LinearLayout whiteSlot = new LinearLayout(context);
        whiteSlot.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -1, 1);
        colorBar.addView(whiteSlot, llp);
        ImageEditUtils.addColorView(context, -1, -2814, 18, 18, "x5_image_color_white",
                whiteSlot, this);
        LinearLayout blackSlot = new LinearLayout(context);
        blackSlot.setGravity(Gravity.CENTER);
        colorBar.addView(blackSlot, llp);
        ImageEditUtils.addColorView(context, -13948117, -2813, 18, 18, "x5_image_color_black",
                blackSlot, this);
        LinearLayout redSlot = new LinearLayout(context);
        redSlot.setGravity(Gravity.CENTER);
        colorBar.addView(redSlot, llp);
        // The one swatch built at 24dp with a focus resource; it becomes the initial
        // selectedColorView and matches selectedColor's starting value.
        selectedColorView = ImageEditUtils.addColorView(context, -189680, -2812, 24, 24, "x5_image_color_red_focus",
                redSlot, this);
        LinearLayout yellowSlot = new LinearLayout(context);
        yellowSlot.setGravity(Gravity.CENTER);
        colorBar.addView(yellowSlot, llp);
        ImageEditUtils.addColorView(context, -67839, -2811, 18, 18, "x5_image_color_yellow",
                yellowSlot, this);
        LinearLayout greenSlot = new LinearLayout(context);
        greenSlot.setGravity(Gravity.CENTER);
        colorBar.addView(greenSlot, llp);
        ImageEditUtils.addColorView(context, -15670505, -2810, 18, 18, "x5_image_color_green",
                greenSlot, this);
        LinearLayout blueSlot = new LinearLayout(context);
        blueSlot.setGravity(Gravity.CENTER);
        colorBar.addView(blueSlot, llp);
        ImageEditUtils.addColorView(context, -15033345, -2809, 18, 18, "x5_image_color_blue",
                blueSlot, this);
        LinearLayout purpleSlot = new LinearLayout(context);
        purpleSlot.setGravity(Gravity.CENTER);
        colorBar.addView(purpleSlot, llp);
        ImageEditUtils.addColorView(context, -8124165, -2808, 18, 18, "x5_image_color_purple",
                purpleSlot, this);
        LinearLayout pinkSlot = new LinearLayout(context);
        pinkSlot.setGravity(Gravity.CENTER);
        colorBar.addView(pinkSlot, llp);
        ImageEditUtils.addColorView(context, -391695, -2807, 18, 18, "x5_image_color_pink",
                pinkSlot, this);

        // Built through addColorView like the swatches, but its id routes to undoLast rather than
        // selectColor.
        LinearLayout undoSlot = new LinearLayout(context);
        undoSlot.setGravity(Gravity.CENTER);
        colorBar.addView(undoSlot, llp);
        ImageEditUtils.addColorView(context, -1, -2806, 20, 20, "x5_image_undo",
                undoSlot, this);
    }

    /**
     * Enters crop mode, replaces the bottom controls (GONE) with the crop toolbar and points
     * imageView's crop callbacks at it. The crop actions forward to imageView, and both confirm
     * and cancel return to the normal controls.
     */
    private void startCrop() {
        setEditMode(EditMode.CROP);
        controlView.setVisibility(View.GONE);
        // The toolbar and its listener are created once; later crops only show it again.
        if (cropView == null) {
            cropView = new EditToolbar(getContext());
            cropView.setListener(new CropActionListener() {
                @Override
                public void rotate() {
                    imageView.rotateCrop();
                }

                @Override
                public void restore() {
                    imageView.resetCrop();
                }

                @Override
                public void confirm() {
                    imageView.applyCrop();
                    cropCount++;
                    showControls();
                }

                @Override
                public void cancel() {
                    imageView.cancelCrop();
                    showControls();
                }
            });
            FrameLayout.LayoutParams lp = new LayoutParams(-1, -1);
            addView(cropView, lp);
        } else {
            cropView.setVisibility(View.VISIBLE);
        }
        imageView.setCropListener(cropView);
    }

    /**
     * Common exit from crop and from the back key: hides the crop toolbar but keeps it for reuse,
     * and brings the bottom controls back.
     */
    protected void showControls() {
        if (cropView != null) {
            cropView.setVisibility(View.INVISIBLE);
        }
        controlView.setVisibility(View.VISIBLE);
        controlView.invalidate();
    }

    /**
     * Called by a TextEditorView when editing is dismissed; the editor is removed and the controls
     * return, with nothing applied to the image.
     */
    @Override
    public void onCancel(View closedView) {
        if (closedView != null) {
            if (closedView instanceof TextEditorView) {
                removeInputView((TextEditorView) closedView);
            }
        }
    }

    /**
     * Applies the confirmed text style to the image and counts it before removing the editor, so
     * the style is in place when the controls reappear.
     */
    @Override
    public void onConfirm(View closedView, EditStyle newStyle) {
        style = newStyle;
        imageView.applyStyle(style);
        ++styleCount;
        if (closedView != null) {
            if (closedView instanceof TextEditorView) {
                removeInputView((TextEditorView) closedView);
            }
        }
    }

    public void setResultCallback(EditCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Returning false means this container never consumes a touch itself, so touches its children
     * do not handle go back up to the parent.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Single dispatcher for every button, icon and swatch; each case matches an id set while
     * building the views, and unknown ids fall through to default.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case -2814:
                selectColor(-1, v);
                break;
            case -2813:
                selectColor(-13948117, v);
                break;
            case -2812:
                selectColor(-189680, v);
                break;
            case -2811:
                selectColor(-67839, v);
                break;
            case -2810:
                selectColor(-15670505, v);
                break;
            case -2809:
                selectColor(-15033345, v);
                break;
            case -2808:
                selectColor(-8124165, v);
                break;
            case -2807:
                selectColor(-391695, v);
                break;
            case -2806:
                undoLast();
                break;
            // Cancel reports code 1 with all counters zero, then leaves to the callback or,
            // without one, removes this view from its parent.
            case -2805:
                ImageShare.reportEditClick(1, 0, 0, 0, 0,
                        0, 0, 0);
                if (resultCallback != null) {
                    resultCallback.onCancel();
                } else {
                    ((ViewGroup) getParent()).removeView(this);
                }
                break;
            case -2804:
                saveImage();
                break;
            case -2803:
                toggleBrush();
                break;
            case -2802:
                // A new, empty editor with this view as its listener, so its confirm and cancel
                // come back to onConfirm and onCancel.
                showInputView(new TextEditorView(context, ImageEditView.this, null));
                break;
            case -2801:
                startCrop();
                break;
            default:
                break;
        }
    }

    /**
     * Adds the editor as a full-size top layer and remembers it in inputView, which canTouch and
     * handleBack read to tell whether an editor is open.
     */
    public void showInputView(TextEditorView target) {
        inputView = target;
        controlView.setVisibility(View.INVISIBLE);

        LayoutParams lp = new LayoutParams(-1, -1);
        inputView.setContentDescription("IMGInputView");
        addView(inputView, lp);
    }

    /**
     * Changes the icon and prompt only when the state flips, so repeated moves over the bar do not
     * reset the image. It returns its argument so onDragMove can return the result directly.
     */
    public boolean setDeleteHighlight(boolean highlighted) {
        if (highlighted) {
            if (!deleteActive) {
                ImageEditUtils.setImage(deleteIcon, "x5_image_edit_gc_open", 0);
                deleteText.setText("松手即可删除");
            }
            deleteActive = true;
        } else {
            if (deleteActive) {
                ImageEditUtils.setImage(deleteIcon, "x5_image_edit_gc_close", 0);
                deleteText.setText("拖动到此处删除");
            }
            deleteActive = false;
        }
        return highlighted;
    }

    /**
     * Shows the controls again and takes the editor view off the screen.
     */
    public void removeInputView(TextEditorView target) {
        controlView.setVisibility(View.VISIBLE);
        controlView.invalidate();
        removeView(target);
        if (inputView != target) {
            inputView = null;
        }
    }

    /**
     * A toggle: asking for the current mode sets NONE. Example: calling it with GRAFFITI while
     * already in GRAFFITI leaves the image in NONE.
     */
    protected void setEditMode(EditMode mode) {
        EditMode oldMode = imageView.getMode();
        if (oldMode != mode) {
            imageView.setMode(mode);
        } else {
            imageView.setMode(EditMode.NONE);
        }
    }

    /**
     * Back handling for the host: crop is cancelled first, then an open text editor is closed.
     * Returns true when the key was consumed, false when the host should handle it.
     */
    public boolean handleBack() {
        if (imageView.getMode() == EditMode.CROP) {
            imageView.cancelCrop();
            showControls();
            return true;
        } else if (inputView != null && inputView.isShown()) {
            removeInputView(inputView);
            return true;
        }
        return false;
    }

    /**
     * onCancel follows the cancel button; onSaved receives the popup's save result, or null when
     * rendering or writing failed.
     */
    public interface EditCallback {
        void onCancel();

        void onSaved(String result);
    }
}
