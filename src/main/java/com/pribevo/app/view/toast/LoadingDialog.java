/*
 * Shows a loading message with an animated icon as a window added straight to the WindowManager:
 * construction inflates it, starts the animation and adds it at once, setText updates the label,
 * and dismiss removes it.
 */
package com.pribevo.app.view.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

public class LoadingDialog {
	
	private Context context;
	private WindowManager.LayoutParams params;
	private WindowManager wm;
	private View view;
	private ShowLoadingImageView mFivIcon;
	private TextView mHtvText;
	private String mText;
	
	public LoadingDialog(Context context, String text) {
		this.context = context;
		this.mText = text;
		init();
	}


	public void dismiss() {
		// Nulling view makes a second dismiss do nothing instead of removing an already removed
		// view.
		if (view != null) {
			wm.removeView(view);
			view = null;
			wm = null;
		}
	}
	
	public void setText(String text) {
		this.mText = text;
		// Changes the label in place on the window that is already shown.
		mHtvText.setText(mText);
	}


	private void init() {
		view = View.inflate(context, R.layout.loading_diloag, null);
		
		wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		
		mFivIcon = (ShowLoadingImageView) view.findViewById(R.id.loadingdialog_fiv_icon);
		mHtvText = (TextView) view.findViewById(R.id.loadingdialog_htv_text);
		mFivIcon.startAnimation();
		mHtvText.setText(mText);
		
		params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		// Not focusable and not touchable, so key and touch input go to the windows beneath while
		// the screen is kept on.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		wm.addView(view, params);
	}
	
	
	

}
