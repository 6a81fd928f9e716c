package com.garrevel.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ToolPic {
	// 上传照片的最长边
	private static final int MAX_SIZE = 1024;

	/**
	 * Decodes the picture at path, halved as often as needed to bring its longer side to maxSize
	 * or less; null when it is no picture.
	 */
	public static Bitmap decode(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 压缩照片：writes a smaller JPEG copy of src at dst and returns dst, or src when that copy
	 * can't be made.
	 */
	public static String compress(Context context, String src, String dst) {
		Bitmap bitmap = decode(src, MAX_SIZE);
		if (bitmap == null) {
			return src;
		}
		try {
			FileOutputStream fos = new FileOutputStream(dst);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return dst;
		} catch (IOException e) {
			e.printStackTrace();
			return src;
		} finally {
			bitmap.recycle();
		}
	}
}
