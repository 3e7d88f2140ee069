package com.tencent.mtt.miniqb.base.ui.ImageEdit.listener;

import android.view.View;

/**
 * Touches on the editing canvas: tapping a text sticker opens its editor, dragging one shows the
 * delete bar, and dropping it on the bar removes it.
 */
public interface GestureListener {
    /**
     * view is a new TextEditorView, created for each tap on a sticker.
     */
    void onEditText(View view);

    /**
     * The canvas ignores what onDragMove returns; only onDragEnd decides removal.
     */
    void onDragStart();

    /**
     * Returns true when the sticker was dropped on the delete bar.
     */
    boolean onDragEnd();

    /**
     * False while another layer, such as the text editor, takes the touches.
     */
    boolean canTouch();

    /**
     * Returns true while the drag point is over the delete bar.
     */
    boolean onDragMove(float x, float y);

    /**
     * Called after the sticker is already gone from the canvas.
     */
    void onRemoveText(View view);
}
