/*
 * Collects a photo alarm report and hands the text plus the attached images to whatever app the
 * user picks for sending. Photos come from the camera, written into a timestamped file, or from
 * PhotoActivity1 as a list of PhotoItem. Both routes land in paths through addPhoto, which
 * enforces the PublicWay.num limit and drops duplicates. GridAdapter draws paths with a trailing
 * add cell, and clicking that cell opens the choice dialog. Sending requires a non-empty content
 * field and a phone number that passes Tools.checkMobileNumber.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.activity.photo.PhotoActivity1;
import com.jallarex.changshabustrip.entity.photo.PhotoItem;
import com.jallarex.changshabustrip.utils.Tools;
import com.jallarex.changshabustrip.utils.photo.PublicWay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照报警：填写线路、车牌、地点、内容和联系电话，附上拍摄或相册中的照片，交给短信或邮件程序发送
 */
public class MoreAlarmPhotoGraphActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that let onActivityResult tell camera results from album results.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private TextView title;
	private Button btn_back, send_button;
	private EditText alarm_line, alarm_car, alarm_place, alarm_content, alarm_phone;
	private GridView gl_bottom;
	private GridAdapter gridAdapter;
	private ArrayList<String> paths = new ArrayList<String>();//已选照片的路径
	/**
	 * File the camera was told to write into. takePhoto sets it, and onActivityResult checks it
	 * for the TAKE_PICTURE result.
	 */
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_alarm_photograph);
		title = (TextView) findViewById(R.id.title);
		title.setText("拍照报警");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		alarm_line = (EditText) findViewById(R.id.alarm_line);
		alarm_car = (EditText) findViewById(R.id.alarm_car);
		alarm_place = (EditText) findViewById(R.id.alarm_place);
		alarm_content = (EditText) findViewById(R.id.alarm_content);
		alarm_phone = (EditText) findViewById(R.id.alarm_phone);
		send_button = (Button) findViewById(R.id.send_button);
		send_button.setOnClickListener(this);
		gl_bottom = (GridView) findViewById(R.id.gl_bottom);
		gridAdapter = new GridAdapter();
		gl_bottom.setAdapter(gridAdapter);
		gl_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格是添加
				if (position == paths.size()) {
					showAddDialog();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.send_button:
			if (checkInfo()) {
				send();
			}
			break;
		}
	}

	private void showAddDialog() {
		new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.photo), getString(R.string.album) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the photo string and any other item is the album, matching the
						// array order above.
						if (which == 0) {
							takePhoto();
						} else {
							startActivityForResult(new Intent(MoreAlarmPhotoGraphActivity.this, PhotoActivity1.class), CHOOSE_PICTURE);
						}
					}
				}).setNegativeButton(R.string.camera_cancel, null).show();
	}

	// 相机程序把照片存入外部存储中的文件
	private void takePhoto() {
		File dir = new File(Environment.getExternalStorageDirectory(), "alarm");
		dir.mkdirs();
		// Millisecond timestamp names keep successive shots from overwriting each other in the
		// alarm folder.
		cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera gets a content URI from the FileProvider, not a file path, and the
		// write-grant flag lets it store the image there.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(cameraFile.getPath()));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The file's existence is checked too, so a camera result that left no file adds nothing.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && cameraFile.exists()) {
			addPhoto(cameraFile.getPath());
		} else if (requestCode == CHOOSE_PICTURE && resultCode == 1 && data != null) {
			List<PhotoItem> photos = (List<PhotoItem>) data.getSerializableExtra("photos");
			for (PhotoItem photo : photos) {
				addPhoto(photo.getPath());
			}
		}
		// The grid is refreshed after every result, even a cancelled one, which only redraws the
		// same cells.
		gridAdapter.notifyDataSetChanged();
	}

	// 最多PublicWay.num张
	private void addPhoto(String path) {
		// Once the grid is full, each further photo shows its own toast, so picking many from the
		// album can show several toasts. A path already present is skipped silently.
		if (paths.size() >= PublicWay.num) {
			Toast.makeText(this, getString(R.string.only_choose_num, PublicWay.num), Toast.LENGTH_SHORT).show();
		} else if (!paths.contains(path)) {
			paths.add(path);
		}
	}

	private boolean checkInfo() {
		// Only content and phone are required; line, plate and place may be empty and are sent as
		// blank fields.
		if (alarm_content.getText().toString().trim().equals("")) {
			Toast.makeText(this, "报警内容不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!Tools.checkMobileNumber(alarm_phone.getText().toString().trim())) {
			Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 报警文字和照片交给短信或邮件程序
	private void send() {
		// The body puts each field on its own line, in the same order as the form.
		String text = "线路：" + alarm_line.getText().toString().trim()
				+ "\n车牌号：" + alarm_car.getText().toString().trim()
				+ "\n地点：" + alarm_place.getText().toString().trim()
				+ "\n内容：" + alarm_content.getText().toString().trim()
				+ "\n联系电话：" + alarm_phone.getText().toString().trim();
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : paths) {
			uris.add(uriOf(path));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "拍照报警");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The text goes into both EXTRA_TEXT and sms_body, so mail apps and messaging apps each
		// find it.
		intent.putExtra("sms_body", text);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// The read grant lets the chosen app open the FileProvider URIs in EXTRA_STREAM.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, "发送报警信息"));
	}

	private Uri uriOf(String path) {
		// The authority must match a FileProvider declared as this package name plus
		// ".fileprovider", or getUriForFile throws.
		return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
	}

	/**
	 * 已选照片，后面跟一个添加格（满PublicWay.num张时没有）
	 */
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Example: with 3 paths and a limit above 3, the count is 4 and position 3 is the add
			// cell. At the limit, the count equals paths.size() and no add cell appears.
			return paths.size() < PublicWay.num ? paths.size() + 1 : paths.size();
		}

		@Override
		public Object getItem(int position) {
			return position < paths.size() ? paths.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MoreAlarmPhotoGraphActivity.this).inflate(R.layout.item_published_grida, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			TextView add = (TextView) convertView.findViewById(R.id.item_grida_add);
			if (position < paths.size()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the image size, so the sample factor can be chosen
				// without decoding the full image.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(paths.get(position), options);
				// Aims for a long side near 200 pixels: a 4000 by 3000 photo gives 4000 / 200 =
				// 20, which the decoder may round down to a power of two. Images under 400 pixels
				// on their long side give 1 and decode at full size.
				options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
				options.inJustDecodeBounds = false;
				image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
				add.setVisibility(View.GONE);
			} else {
				// A recycled view may come from a photo cell, so the add cell resets the image and
				// shows the label again.
				image.setImageResource(R.drawable.icon_addpic_unfocused);
				add.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
