package com.jallarex.changshabustrip.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 下载新版本安装包并交给系统安装
 */
public class UpdateManager {

	private Context mContext;
	private HashMap<String, String> mHashMap;// url：下载地址，name：保存的文件名
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private boolean cancelUpdate = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, HashMap<String, String> hashMap, String version) {
		this.mContext = context;
		this.mHashMap = hashMap;
	}

	// 显示下载进度对话框并开始下载
	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
				WelcomeActivity.mHandler.sendEmptyMessage(WelcomeActivity.GO_TO_MAINACTIVITY);
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			File apkFile = new File(Environment.getExternalStorageDirectory(), mHashMap.get("name"));
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
				conn.setConnectTimeout(10000);
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[4096];
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					final int progress = length > 0 ? (int) (count * 100L / length) : 0;
					mHandler.post(new Runnable() {
						public void run() {
							mProgress.setProgress(progress);
						}
					});
				}
				fos.close();
				is.close();
				conn.disconnect();
			} catch (Exception e) {
				cancelUpdate = true;
				mHandler.post(new Runnable() {
					public void run() {
						mDownloadDialog.dismiss();
						Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						WelcomeActivity.mHandler.sendEmptyMessage(WelcomeActivity.GO_TO_MAINACTIVITY);
					}
				});
				return;
			}
			if (!cancelUpdate) {
				mHandler.post(new Runnable() {
					public void run() {
						mDownloadDialog.dismiss();
						installApk(apkFile);
					}
				});
			}
		}
	}

	// 打开系统安装界面安装下载的版本
	private void installApk(File apkFile) {
		Uri uri = FileProvider.getUriForFile(mContext,
				mContext.getPackageName() + ".fileprovider", apkFile);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(i);
	}
}
