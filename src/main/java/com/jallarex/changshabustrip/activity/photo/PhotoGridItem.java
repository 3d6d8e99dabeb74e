/*
 * Builds an album cell in code: a fixed-height, center-cropped thumbnail with a selection marker
 * in the top-right corner. The marker's look follows the selected state of its selector drawable.
 */
package com.jallarex.changshabustrip.activity.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallarex.changshabustrip.R;

/**
 * 相册中的一格：图片缩略图，右上角的标记显示是否选中
 */
public class PhotoGridItem extends FrameLayout {
	private ImageView image;
	private ImageView check;

	public PhotoGridItem(Context context) {
		super(context);
		// 96 dp converted to pixels, e.g. 192 at density 2.0; the width fills the column.
		int size = (int) (96 * getResources().getDisplayMetrics().density);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, size));
		check = new ImageView(context);
		check.setImageResource(R.drawable.plugin_camera_pic_choose_selector);
		addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	// 没有缩略图时显示默认图片
	public void SetBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			image.setImageResource(R.drawable.plugin_camera_no_pictures);
		} else {
			image.setImageBitmap(bitmap);
		}
	}

	public void setChecked(boolean checked) {
		// The selector drawable picks its chosen or unchosen image from this selected state.
		check.setSelected(checked);
	}
}
