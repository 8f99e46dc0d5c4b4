package com.brilalio.desicrush.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box that takes neither focus nor clicks, so that a tap on its list row reaches the row.
 * It shows the row's checked state, which a choice-mode ListView marks as "activated".
 */
public class InertCheckBox extends CheckBox {

	public InertCheckBox(Context context) {
		super(context);
		init();
	}

	public InertCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setFocusable(false);
		setClickable(false);
	}

	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		// Checked follows activated, because the box takes no clicks of its own to toggle.
		setChecked(activated);
	}
}
