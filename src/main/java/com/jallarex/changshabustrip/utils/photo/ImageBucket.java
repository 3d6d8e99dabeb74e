package com.jallarex.changshabustrip.utils.photo;

import java.util.List;

/**
 * 封装图片文件夹信息的类
 */
public class ImageBucket {

	/** 文件夹中的图片列表 **/
	public List<ImageItem> imageList;
	/** 图片数量 **/
	public int count = 0;
	/** 图片文件夹名称 **/
	public String bucketName;

}
