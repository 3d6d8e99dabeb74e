/*
 * Callback interface that receives a downloaded bitmap, its path and the ImageView it is meant
 * for.
 */
package com.jallarex.changshabustrip.activity.imagedownload;

import android.graphics.Bitmap;
import android.widget.ImageView;

public  interface OnImageDownload {
	void onDownloadSucc(Bitmap bitmap,String path,ImageView imageview);
}
