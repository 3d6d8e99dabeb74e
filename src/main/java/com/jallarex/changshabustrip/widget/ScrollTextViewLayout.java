/*
 * Cycles announcement strings through its first child TextView with vertical slide animations.
 * setTextArray either shows a single string directly or starts the cycle. show slides the next
 * string in from below, and dismiss slides the current one out upward while scheduling the next
 * show. A handler message with arg1 equal to 2 is what starts dismiss.
 */
package com.jallarex.changshabustrip.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 公告自定义控件
 * 公告滚动，和公告样式
 */
public class ScrollTextViewLayout extends LinearLayout {

	/**
	 * Taken from child 0 in onFinishInflate, so a TextView must be the first child before
	 * setTextArray is called.
	 */
	private TextView mTextView;

	/**
	 * Refreshed on every layout; both animations use it as the slide distance.
	 */
	private int mTextHight;

	private String[] mTextArray;
	private int mDuration = 500;

	public ScrollTextViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String[] getTextArray() {
		return mTextArray;
	}

	public void setTextArray(String[] textArr) {
		mTextArray = textArr;
		// The array needs at least one element, because index 0 is read when there are fewer than
		// two.
		if (mTextArray.length < 2) {
			// 一条公告，直接显示
			mTextView.setText(mTextArray[0]);
		} else {
			// 多条公告，延时开始滚动
			mHandler.postDelayed(show, 50);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// Only arg1 2 is handled; other messages are ignored.
			case 2:
				animationClose();
				break;
			}
		}
	};

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		mTextView = (TextView) getChildAt(0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
		mTextHight = mTextView.getHeight();
	}

	Runnable show = new Runnable() {
		int mIndex = 0;

		@Override
		public void run() {
			TranslateAnimation animation = new TranslateAnimation(0, 0, mTextHight, 0);
			
			//动画效果的执行间隔时间
			animation.setDuration(mDuration);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
					// The index wraps before use, so with three strings it shows 0, 1, 2 and then
					// 0 again.
					mIndex = mIndex % mTextArray.length;
					if(mTextArray.length==1)
					{
						mTextView.setText(mTextArray[0]);
					}else
					
					{
						mTextView.setText(mTextArray[mIndex]);
					}
					mTextView.setVisibility(View.VISIBLE);
					mIndex++;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

			startAnimation(animation);
		}
	};

	// 将当前公告滚出，并延时再显示
	Runnable dismiss = new Runnable() {

		@Override
		public void run() {
			
			// The text moves from one height below to one height above over a fixed second,
			// whatever mDuration is.
			TranslateAnimation animation = new TranslateAnimation(0, 0, mTextHight, -mTextHight);
			animation.setDuration(1000);
			
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The next show is queued mDuration ms after dismiss starts, so with the
					// default 500 it begins while the one-second exit is still running.
					mHandler.postDelayed(show, mDuration);
					mTextView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

			startAnimation(animation);
		}
	};

	protected void animationOpen() {
		post(show);
	}

	protected void animationClose() {
		post(dismiss);
	}
	

}
