// Stand-in for the NumberPicker backport (net.simonvt.numberpicker.NumberPicker): the platform's
// android.widget.NumberPicker, with a value-change listener that is handed this class.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker
{
	public interface OnValueChangeListener
	{
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener onValueChangedListener)
	{
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
			{
				onValueChangedListener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
