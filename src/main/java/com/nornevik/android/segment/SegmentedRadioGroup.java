package com.nornevik.android.segment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nornevik.android.R;

/**
 * RadioGroup drawn as a row of joined segments (e.g. "Upcoming | Past"): the radio circles are
 * hidden, the first and last segments get rounded outer corners and the checked one is filled.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Styles the children declared in XML.
		changeButtonsImages();
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Every child is restyled on each addition, since the count decides each place: the former
		// last segment becomes a middle one.
		changeButtonsImages();
	}

	/** Gives every segment the background for its place in the row. */
	private void changeButtonsImages() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int background;
			// A lone segment is both first and last, so it gets neither the left nor the right
			// drawable.
			if (count == 1) {
				background = R.drawable.segment_button;
			} else if (i == 0) {
				background = R.drawable.segment_radio_left;
			} else if (i == count - 1) {
				background = R.drawable.segment_radio_right;
			} else {
				background = R.drawable.segment_radio_middle;
			}
			child.setBackgroundResource(background);
			// Other kinds of children only get the segment background.
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				// A null button drawable removes the radio circle, so only the text and background
				// remain.
				button.setButtonDrawable(null);
				button.setGravity(Gravity.CENTER);
				button.setTextColor(getResources().getColorStateList(
						R.color.segment_text, getContext().getTheme()));
			}
		}
	}
}
