/*
 * Shows a loading overlay: a view with a transparent background that centers a looping frame
 * animation. Because it is focusable and clickable, it takes touches in its area while shown. The
 * inner image view starts the animation when it is built and stops it when it leaves the window.
 */
package com.solravan.sendmessage.util.httpUtil;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solravan.sendmessage.R;

public class LoadingView extends RelativeLayout {

	public LoadingView(Context context) {
		super(context);
		initView(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		
		LoadingImageView view = new LoadingImageView(context);
		
		setBackgroundResource(R.drawable.transparent_bg);
		RelativeLayout.LayoutParams rParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(view, rParams);
		
		this.setFocusable(true);
		this.setClickable(true);
	}
	
	class LoadingImageView extends ImageView {
		private AnimationDrawable animDrawable;

		public LoadingImageView(Context context) {
			super(context);
			init();
		}

		public LoadingImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		private void init() {
			setImageResource(R.drawable.anim_loading_bg);
			// The cast needs anim_loading_bg to be an animation list; any other drawable type
			// makes it throw.
			animDrawable = (AnimationDrawable) this.getDrawable();
			if (animDrawable.isRunning()) {
				// Stopping first makes start() replay from the first frame, since start() does
				// nothing on a running animation.
				animDrawable.stop();
			}
			animDrawable.start();
		}

		@Override
		protected void onDetachedFromWindow() {
			// Stopping and clearing the image on detach keeps the animation from running for a
			// view that is off screen.
			if (animDrawable != null) {
				animDrawable.stop();
			}
			setImageBitmap(null);
			super.onDetachedFromWindow();
		}
	}
}
