package com.calvaza.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers.
 */
public class ImageUtils
{
	// Longest side, in pixels, of a photo kept or sent in a backup
	private static final int MAX_IMAGE_SIDE = 1024;

	/**
	 * @return the decoded file, or null when it cannot be decoded
	 */
	public static Bitmap getBitmapFromFile(String path)
	{
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The file decoded at the largest power-of-two reduction that still leaves it as wide as the
	 * screen, or null when it cannot be decoded.
	 */
	public static Bitmap getBitmapFromFileScaled(String path, Context context)
	{
		// Only the width is compared. A 4000 px wide photo on a 1080 px screen decodes at sample
		// size 2, giving an image 2000 px wide.
		return decodeFileSampled(path, decodeBounds(path).outWidth, context.getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * Turns a camera photo upright as its EXIF orientation says, shrinks it to MAX_IMAGE_SIDE and
	 * saves it over the file as JPEG.
	 *
	 * @throws IOException when the file is not an image or cannot be written
	 */
	public static void imageRotateResizeCompress(File file) throws IOException
	{
		// Flipped and transposed orientations fall through and are treated as 0 degrees.
		int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int degrees = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			degrees = 90;
		}
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			degrees = 180;
		}
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			degrees = 270;
		}

		BitmapFactory.Options bounds = decodeBounds(file.getPath());
		// The longest side does not depend on rotation, so the unrotated bounds are enough.
		rotateResizeCompress(file, Math.max(bounds.outWidth, bounds.outHeight), degrees);
	}

	/**
	 * Turns the image by degrees, shrinks it to MAX_IMAGE_SIDE and saves it over the file as JPEG.
	 *
	 * @param longest the image's longest side
	 */
	private static void rotateResizeCompress(File file, int longest, int degrees) throws IOException
	{
		// The decode must finish before the output stream is opened, because opening the stream
		// empties the file.
		Bitmap bitmap = decodeFileSampled(file.getPath(), longest, MAX_IMAGE_SIDE);
		if (bitmap == null)
		{
			throw new IOException("Not an image: " + file);
		}

		// This never enlarges. A 2000 px side gives a scale of 0.512, which leaves 1024 px.
		float scale = Math.min(1f, (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Scaling comes first, so the cap applies to the unrotated sides and rotation keeps their
		// lengths.
		matrix.postRotate(degrees);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		FileOutputStream out = new FileOutputStream(file);
		try
		{
			result.compress(Bitmap.CompressFormat.JPEG, 85, out);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * The middle of the bitmap cut to the proportions of width x height and scaled to that size.
	 * Without a size (a view not laid out yet) the bitmap is returned as it is.
	 */
	public static Bitmap modifyBitmapCrop(Bitmap bitmap, int width, int height)
	{
		if (width <= 0 || height <= 0)
		{
			return bitmap;
		}
		int cropWidth = bitmap.getWidth();
		int cropHeight = bitmap.getHeight();
		// The aspect ratios are compared as longs so the products can't overflow. A 400x300 bitmap
		// cut to 100x100 keeps the middle 300x300, starting at x 50.
		if ((long) cropWidth * height > (long) cropHeight * width)
		{
			// At least one pixel is kept, as createBitmap rejects a zero size.
			cropWidth = Math.max(1, cropHeight * width / height);
		}
		else
		{
			cropHeight = Math.max(1, cropWidth * height / width);
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(cropped, width, height, true);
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
			BitmapFactory.Options bounds = decodeBounds(file.getPath());
			int longest = Math.max(bounds.outWidth, bounds.outHeight);
			// A non-image reports -1 and is never touched. Subfolders are not searched.
			if (longest > MAX_IMAGE_SIDE)
			{
				try
				{
					rotateResizeCompress(file, longest, 0);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The width and height of an image file, without decoding it; -1 when it is not an image.
	 */
	private static BitmapFactory.Options decodeBounds(String path)
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		return bounds;
	}

	/**
	 * The file decoded at the largest power-of-two reduction that still leaves size (a side of the
	 * image) at least minSize, or null when it cannot be decoded.
	 */
	private static Bitmap decodeFileSampled(String path, int size, int minSize)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// A side of 4000 with a minimum of 1024 stops at 2, because 4000/4 is under 1024. A size
		// of -1 leaves the sample size at 1.
		while (size / (options.inSampleSize * 2) >= minSize)
		{
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
