/*
 * Shows a draggable round button in an app-level window over the given activity; tapping it hides
 * the window and reports a logout to TowerUnionSDK with code 9. All state lives in one shared
 * static instance: createFloatWindow builds it once, showFloat adds its layout to the
 * WindowManager, hideFloat removes it, and removeFloat also drops the instance so the next
 * createFloatWindow builds a fresh one. createFloatWindow does not display anything, so showFloat
 * must be called after it.
 */
package com.pelnoria.union.android.mock.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelnoria.union.android.TowerUnionSDK;

public class FloatUtil {
	private static final String TAG = "FloatUtil-";
	/**
	 * Tracks whether linearLayout is currently added to windowManager, so that addView and
	 * removeView are each called only once per show/hide cycle.
	 */
	private boolean isShowing;
	private static FloatUtil floatUtil = null;
	/**
	 * Touch position inside the button at ACTION_DOWN, subtracted from raw screen coordinates
	 * while moving so the grabbed point stays under the finger.
	 */
	private float x;
	private float y;
	private float raw_x;
	private float raw_y;
	/**
	 * Window position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
	 */
	private int down_x;
	private int down_y;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private LinearLayout linearLayout;
	private Activity mActivity;

	public FloatUtil(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * 创建悬浮窗对象
	 */
	public static void createFloatWindow(final Activity activity) {
		// A second call while an instance exists does nothing, even for a different activity, and
		// the first activity is kept.
		if (floatUtil == null) {
			floatUtil = new FloatUtil(activity);
			floatUtil.layoutParams = new WindowManager.LayoutParams();
			floatUtil.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			// An attached-dialog window type and not an overlay, so this needs no overlay
			// permission but belongs to the activity's window.
			floatUtil.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			// Not focusable, so key input and focus stay with the game window underneath.
			floatUtil.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			floatUtil.layoutParams.format = PixelFormat.RGBA_8888;
			floatUtil.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			floatUtil.layoutParams.x = 0;
			// Starts at the left edge, halfway down; on a 1920-pixel-tall display y is 960.
			floatUtil.layoutParams.y = activity.getWindowManager().getDefaultDisplay().getHeight() / 2;
			floatUtil.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			floatUtil.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			floatUtil.linearLayout = new LinearLayout(floatUtil.mActivity);
			floatUtil.linearLayout
					.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			floatUtil.linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			ButtonM button = new ButtonM(activity);
			button.setTextColor(Color.WHITE);
			button.setTextSize(16f);
			button.setShape(GradientDrawable.OVAL);
			button.setFillet(true);
			button.setBackColor("#00BFFF");
			button.setBackColorSelected("#00BFFF");
			button.setText("注销");

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			// Button side is one seventh of the shorter screen side: on 1080x1920, 1080 / 7 =
			// 154.28, truncated to 154 px square.
			float minWidth = (screenWidth > screenHeight ? screenHeight : screenWidth) / 7f;
			int widthPixels = (int) (minWidth);
			int heightPixels = widthPixels;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels, heightPixels);
			button.setLayoutParams(params);

			floatUtil.linearLayout.addView(button);
			// 按键点击事件
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the window before firing the logout callback, so whatever the callback
					// does next starts with the button gone.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FloatUtil.hideFloat();
							TowerUnionSDK.getInstance().TowerUnionLogoutCallback(9, "模拟注销账号");
						}
					});
				}
			});

			// 触摸事件
			button.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Raw coordinates are screen-based, unlike getX/getY, which are relative to
					// the button.
					floatUtil.raw_x = event.getRawX();
					floatUtil.raw_y = event.getRawY();
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// 获得相对坐标
							floatUtil.x = event.getX();
							floatUtil.y = event.getY();
							floatUtil.down_x = floatUtil.layoutParams.x;
							floatUtil.down_y = floatUtil.layoutParams.y;
							break;
						case MotionEvent.ACTION_MOVE:
							// 更新窗口
							floatUtil.layoutParams.x = (int) (floatUtil.raw_x - floatUtil.x);
							floatUtil.layoutParams.y = (int) (floatUtil.raw_y - floatUtil.y);
							floatUtil.windowManager.updateViewLayout(floatUtil.linearLayout, floatUtil.layoutParams);
							break;
						case MotionEvent.ACTION_UP:
							floatUtil.raw_x = floatUtil.raw_y = 0;
							// 拖动过则取消点击，只有原地点按才注销
							int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
							// Compared against the system touch slop in either axis; a move larger
							// than the slop counts as a drag.
							if (Math.abs(floatUtil.layoutParams.x - floatUtil.down_x) > slop
									|| Math.abs(floatUtil.layoutParams.y - floatUtil.down_y) > slop) {
								// Because the listener returns false, the button's own touch
								// handling still receives this event, and turning it into a cancel
								// stops the drag from also firing onClick.
								event.setAction(MotionEvent.ACTION_CANCEL);
							}
							break;
					}
					// 返回false，点击事件继续传递
					return false;
				}
			});
		}
	}

	/**
	 * 隐藏悬浮窗
	 */
	public static void hideFloat() {
		if (floatUtil != null) {
			if (floatUtil.isShowing) {
				floatUtil.windowManager.removeView(floatUtil.linearLayout);
				floatUtil.isShowing = false;
			}
		}

	}

	/**
	 * Clears the static instance after removing the view so a later createFloatWindow can rebuild
	 * it, possibly for another activity.
	 */
	public static void removeFloat() {
		hideFloat();
		floatUtil = null;
	}

	/**
	 * 显示悬浮窗
	 */
	public static void showFloat() {
		if (floatUtil != null) {
			if (!floatUtil.isShowing) {
				floatUtil.windowManager.addView(floatUtil.linearLayout, floatUtil.layoutParams);
				floatUtil.isShowing = true;
			}
		}
	}

}
