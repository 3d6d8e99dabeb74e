package com.jallarex.changshabustrip.entity.photo;

import java.io.Serializable;

/**
 * 相册中的一张图片：媒体库中的编号、文件路径和是否选中
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int photoID;
	private String path;
	private boolean select;

	public int getPhotoID() {
		return photoID;
	}

	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
