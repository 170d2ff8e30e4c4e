package com.calvaza.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image file helpers.
 */
public class ImageUtils
{
	// Longest side, in pixels, of a photo sent in a backup
	private static final int MAX_IMAGE_SIDE = 1024;

	/**
	 * @return the decoded file, or null when it cannot be decoded
	 */
	public static Bitmap getBitmapFromFile(String path)
	{
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Shrinks every image in dir whose longest side exceeds MAX_IMAGE_SIDE, in place, as JPEG.
	 * Files that are not images are left as they are.
	 */
	public static void checkAndResizeImages(File dir)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				continue;
			}
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), bounds);
			int longest = Math.max(bounds.outWidth, bounds.outHeight);
			if (longest <= MAX_IMAGE_SIDE)
			{
				continue;
			}

			// Decode at the largest power-of-two reduction that still leaves at least MAX_IMAGE_SIDE
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (longest / (options.inSampleSize * 2) >= MAX_IMAGE_SIDE)
			{
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null)
			{
				continue;
			}
			float scale = (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
			Bitmap resized = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				resized.compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
