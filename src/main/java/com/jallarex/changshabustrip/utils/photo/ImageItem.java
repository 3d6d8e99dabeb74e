package com.jallarex.changshabustrip.utils.photo;

/**
 * 图片文件夹中的一张图片
 */
public class ImageItem {

}
