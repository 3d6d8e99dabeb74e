package com.jallarex.changshabustrip.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jallarex.changshabustrip.R;

/**
 * 滑动开关：点击切换开/关，滑块在右为开
 */
public class SlipButton extends View {

	private boolean nowChoose = false; // 当前开关状态
	private Bitmap bg_on, bg_off, slip_btn;
	private Paint paint = new Paint();
	private SlipButtonChangeListener changeListener;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.slip_on);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.slip_off);
		slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.slip);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bg_on.getWidth(), bg_on.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(nowChoose ? bg_on : bg_off, 0, 0, paint);
		float x = nowChoose ? bg_on.getWidth() - slip_btn.getWidth() : 0;
		canvas.drawBitmap(slip_btn, x, (bg_on.getHeight() - slip_btn.getHeight()) / 2f, paint);
	}

	// 点击切换状态并通知监听者
	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		if (changeListener != null) {
			changeListener.OnChanged(nowChoose);
		}
		return super.performClick();
	}

	// 设置保存过的状态，不通知监听者
	public void SetHistoryChosen(boolean chosen) {
		nowChoose = chosen;
		invalidate();
	}

	public void SetOnChangedListener(SlipButtonChangeListener listener) {
		changeListener = listener;
	}

	public interface SlipButtonChangeListener {
		public abstract void OnChanged(boolean CheckState);
	}
}
