/*
 * Shows every image in the device's external media store in a grid and lets the user toggle which
 * ones are selected. When the confirm button is pressed, the selected items go back to the caller
 * as the "photos" extra with result code 1, and the activity finishes. onCreate loads the images
 * through getPhotoAlbum and hands the same PhotoItem objects to PhotoAdapter. The selection
 * therefore lives both on those objects' select flags and in the parallel lists paths, ids and
 * gl_arr. Only gl_arr leaves the activity.
 */
package com.jallarex.changshabustrip.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.PhotoAdapter;
import com.jallarex.changshabustrip.entity.photo.PhotoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片墙 继承activtiy
 */
public class PhotoActivity1 extends Activity {
	private Button btn_sure;
	/**
	 * getPhotoAlbum reads these columns by index, so their order matters: 1 is the file path, 3
	 * the image id, 4 the bucket id and 5 the bucket name.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, };
	private GridView gv;
	private int chooseNum = 0;
	private PhotoAdapter adapter;
	private List<PhotoItem> gl_arr = new ArrayList<PhotoItem>();
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> ids = new ArrayList<String>();
	private List<PhotoItem> photoItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		gv = (GridView) findViewById(R.id.photo_gridview);

		photoItems = getPhotoAlbum();
		// Counts the items whose select flag is already set when they are loaded; the click
		// listener keeps chooseNum in step afterwards.
		for (int i = 0; i < photoItems.size(); i++) {
			if (photoItems.get(i).isSelect()) {
				chooseNum++;
			}
		}

		adapter = new PhotoAdapter(PhotoActivity1.this, photoItems);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(gvItemClickListener);
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// The ArrayList itself is passed as a Serializable extra, so the caller gets the
				// selected PhotoItems in the order they were tapped.
				intent.putExtra("photos", (Serializable) gl_arr);
				PhotoActivity1.this.setResult(1, intent);
				finish();

			}
		});
	}

	/**
	 * gridview里面图片项点击事件
	 */
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// A tap flips the flag and keeps the three lists in step. Removal drops the first
			// equal entry, and ids are compared as strings, for example id 42 is removed as "42".
			if (photoItems.get(position).isSelect()) {

				photoItems.get(position).setSelect(false);

				paths.remove(photoItems.get(position).getPath());
				ids.remove(photoItems.get(position).getPhotoID() + "");
				gl_arr.remove(photoItems.get(position));

				chooseNum -= 1;
				inite(photoItems.get(position), photoItems.get(position).isSelect());

			} else {

				photoItems.get(position).setSelect(true);
				ids.add(photoItems.get(position).getPhotoID() + "");
				paths.add(photoItems.get(position).getPath());
				gl_arr.add(photoItems.get(position));

				chooseNum += 1;
				inite(photoItems.get(position), photoItems.get(position).isSelect());

			}

			// The adapter holds the same PhotoItem objects, so redrawing makes each cell show its
			// changed flag.
			adapter.notifyDataSetChanged();// 刷新

		}

	};

	/**
	 * 获取图库相册
	 */
	private List<PhotoItem> getPhotoAlbum() {

		List<PhotoItem> aibumList = new ArrayList<PhotoItem>();
		// The cursor is closed only after the loop, so every row of the media store becomes a
		// PhotoItem.
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				STORE_IMAGES);
		while (cursor.moveToNext()) {
			// 获取图片的路径
			String path = cursor.getString(1);
			String id = cursor.getString(3);
			String dir_id = cursor.getString(4);
			String dir = cursor.getString(5);
			Log.e("info", "id===" + id + "==dir_id==" + dir_id + "==dir==" + dir + "==path=" + path);

			PhotoItem pa = new PhotoItem();
			// The _ID column holds a number, and it is parsed back from its string form to an int.
			pa.setPhotoID(Integer.valueOf(id));
			pa.setPath(path);
			aibumList.add(pa);

		}
		cursor.close();
		return aibumList;
	}

	/**
	 * Either branch sets the label from gl_arr's size; after three taps on unselected photos it
	 * reads "确定(3)".
	 */
	private void inite(PhotoItem photoItem, boolean isSeclect) {
		if (isSeclect) {
			btn_sure.setText("确定(" + gl_arr.size() + ")");

		} else {
			btn_sure.setText("确定(" + (gl_arr.size()) + ")");
		}
	}
}
