/*
 * Keeps the button's background in step with four settings: shape, rounded corners, normal colour
 * and pressed colour. Every setter stores its value and rebuilds the whole StateListDrawable, so
 * settings can change in any order.
 */
package com.pelnoria.union.android.mock.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * A Button drawn as a plain shape (GradientDrawable.RECTANGLE, OVAL, ...), with rounded
 * corners when filleted, in one colour normally and another while pressed.
 */
public class ButtonM extends Button {

	/**
	 * Corner radius in pixels, applied to both states and not scaled for screen density.
	 */
	private static final float FILLET_RADIUS = 20f;

	private int shape = GradientDrawable.RECTANGLE;
	private boolean fillet;
	private int backColor = Color.GRAY;
	private int backColorSelected = Color.DKGRAY;

	public ButtonM(Context context) {
		super(context);
		refreshBackground();
	}

	public void setShape(int shape) {
		this.shape = shape;
		refreshBackground();
	}

	public void setFillet(boolean fillet) {
		this.fillet = fillet;
		refreshBackground();
	}

	public void setBackColor(String color) {
		// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for text it can't read, leaving the old colour in place.
		backColor = Color.parseColor(color);
		refreshBackground();
	}

	public void setBackColorSelected(String color) {
		backColorSelected = Color.parseColor(color);
		refreshBackground();
	}

	private GradientDrawable shapeOf(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(shape);
		drawable.setColor(color);
		if (fillet) {
			drawable.setCornerRadius(FILLET_RADIUS);
		}
		return drawable;
	}

	private void refreshBackground() {
		StateListDrawable states = new StateListDrawable();
		// The pressed state must come first: StateListDrawable uses the first matching entry, and
		// the empty state set matches every state, so putting it first would hide the pressed
		// colour.
		states.addState(new int[]{android.R.attr.state_pressed}, shapeOf(backColorSelected));
		states.addState(new int[0], shapeOf(backColor));
		setBackground(states);
	}
}
