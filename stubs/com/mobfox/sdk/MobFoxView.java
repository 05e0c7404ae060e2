/*
 * Stand-in for the MobFox ad SDK's banner view. The ad service is not rebuilt here: this view
 * fetches nothing and shows a plain banner placeholder with the publisher id.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class MobFoxView extends TextView {

	/* The mode and the two switches change nothing in the stand-in */
	public MobFoxView(Context context, String publisherId, Mode mode, boolean firstSwitch,
			boolean secondSwitch) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setText("Ad banner: " + publisherId);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(0xFFB0BEC5);
	}
}
