/*
 * Plain button carrying a public index, which SelectionMenuView sets to the item's flag value.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.content.Context;
import android.widget.Button;

public class SelectionMenuItem extends Button{
	public int index = 0;

	public SelectionMenuItem(Context context, int index) {
		super(context);
		this.index = index;
	}
}
