package com.brilalio.desicrush.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the app's text faces on labels and buttons: sans-serif, normal or bold.
 */
public class CustomFont {

	Context context;

	public CustomFont(Context context) {
		this.context = context;
	}

	public void set_font(TextView textView) {
		// Uses the platform's sans-serif family, so no font asset is loaded. Only the style
		// differs between the two methods.
		textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
	}

	public void set_bold_font(TextView textView) {
		textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}
}
