// Stand-in for the NumberPicker backport (net.simonvt.numberpicker.NumberPicker): the platform's
// android.widget.NumberPicker, with a scroll listener that is handed this class.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker
{
	public interface OnScrollListener
	{
		void onScrollStateChange(NumberPicker view, int scrollState);
	}

	public NumberPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnScrollListener(final OnScrollListener onScrollListener)
	{
		super.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener()
		{
			@Override
			public void onScrollStateChange(android.widget.NumberPicker view, int scrollState)
			{
				onScrollListener.onScrollStateChange(NumberPicker.this, scrollState);
			}
		});
	}
}
