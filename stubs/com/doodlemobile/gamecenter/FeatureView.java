package com.doodlemobile.gamecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the game-center SDK's ad banner: a plain empty view that a layout can hold.
 */
public class FeatureView extends View {

	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
