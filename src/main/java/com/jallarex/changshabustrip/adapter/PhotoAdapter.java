/*
 * Fills a grid with photo thumbnails, reusing a recycled PhotoGridItem when one is offered and
 * otherwise creating one that fills its cell. For each position it asks MediaStore for the
 * micro-size thumbnail of the item's photo ID. It then sets the item's checked state from
 * isSelect.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.jallarex.changshabustrip.activity.photo.PhotoGridItem;
import com.jallarex.changshabustrip.entity.photo.PhotoItem;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	private List<PhotoItem> gl_arr;
	private Context context;
	public PhotoAdapter(Context context, List<PhotoItem> photoIDs) {
		this.context = context;
		this.gl_arr = photoIDs;
	}

	@Override
	public int getCount() {
		return this.gl_arr.size();
	}

	@Override
	public PhotoItem getItem(int pos) {
		return this.gl_arr.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		PhotoGridItem item;
		if (null == convertView) {
			item = new PhotoGridItem(this.context);
			item.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT));
		} else {
			item = (PhotoGridItem) convertView;
		}
		// The thumbnail is fetched synchronously on every getView call, including for recycled
		// cells, so nothing is cached here.
		Bitmap bit = MediaStore.Images.Thumbnails.getThumbnail(context
				.getContentResolver(), this.gl_arr.get(pos).getPhotoID(),
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
		item.SetBitmap(bit);
		item.setChecked(this.gl_arr.get(pos).isSelect());
		return item;
	}
	
}
