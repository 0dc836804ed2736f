package com.ralsadex.familycloud;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The side menu. MainActivity adds it to its container over the body; it starts closed (hidden)
 * and slides in from the left when opened. The view given to setBindView opens and closes it.
 */
public class LeftPanel extends LinearLayout {
	private static final int SLIDE_TIME = 250;

	private int panelWidth = 0;
	private boolean isClosed = true;
	private View contentView = null;

	/**
	 * @param width width of the opened panel in dip
	 * @param height height of the panel, a layout value such as FILL_PARENT
	 */
	public LeftPanel(Context context, int width, int height) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		panelWidth = (int) (width * context.getResources().getDisplayMetrics().density + 0.5f);
		setLayoutParams(new LinearLayout.LayoutParams(panelWidth, height));
		setVisibility(View.GONE);
	}

	/** The menu shown in the panel; it replaces any earlier one. */
	public void setContentView(View view) {
		removeAllViews();
		contentView = view;
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	/** A click on the view then opens a closed panel and closes an open one. */
	public void setBindView(View view) {
		if (view == null) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isClosed) {
					openPanel();
				} else {
					closePanel();
				}
			}
		});
	}

	public void openPanel() {
		if (!isClosed) {
			return;
		}
		isClosed = false;
		setVisibility(View.VISIBLE);
		TranslateAnimation slideIn = new TranslateAnimation(-panelWidth, 0, 0, 0);
		slideIn.setDuration(SLIDE_TIME);
		startAnimation(slideIn);
	}

	/** Hides the panel at once, so the body is free again as soon as this returns. */
	public void closePanel() {
		if (isClosed) {
			return;
		}
		isClosed = true;
		clearAnimation();
		setVisibility(View.GONE);
	}

	/** True while the panel is closed. */
	public boolean getPannelIsCloseStatus() {
		return isClosed;
	}
}
