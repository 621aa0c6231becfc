/*
 * Shrinks a bitmap, turns it upright from its EXIF orientation and encodes it as JPEG at quality
 * 50, either as a byte stream or as Base64 text. The constructor records the bitmap's size and
 * reads EXIF data only for paths containing "jpeg" or "jpg". compressToStream picks a scale factor
 * from that size, scales the bitmap, rotates it, encodes it and then recycles the bitmap. Because
 * of that recycling, an instance should be compressed once, through compressToStream or toBase64.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCompressor {

	private Bitmap bitmap;
	private ExifInterface exif;

	private int width;
	private int height;

	ImageCompressor(String path, Bitmap bitmap) throws IOException {

		this.bitmap = bitmap;

		if (isJpeg(path)) {
			exif = new ExifInterface(path);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		options.inSampleSize = 1;

		width = bitmap.getWidth();
		height = bitmap.getHeight();

	}

	private boolean isJpeg(String path) {
		return path.contains("jpeg") || path.contains("jpg");
	}

	/**
	 * Overwrites the width and height fields while it works. For example, 3000x4000 gives a scale
	 * of 0.75 and a height between 1664 and 4990, so it returns 2; 1080x1920 gives 0.5625, which
	 * falls in the second branch, and 1920/1280 returns 1.
	 */
	private int computeSampleSize() {

		width = width % 2 == 1 ? width + 1 : width;
		height = height % 2 == 1 ? height + 1 : height;

		width = width > height ? height : width;
		height = width > height ? width : height;

		double scale = ((double) width / height);

		if (scale <= 1 && scale > 0.5625) {
			if (height >= 1664) {
				if (height >= 1664 && height < 4990) {
					return 2;
				} else if (height >= 4990 && height < 10240) {
					return 4;
				} else {
					int result = height / 1280;
					return result != 0 ? result : 1;
				}
			}
			return 1;
		} else if (scale <= 0.5625 && scale > 0.5) {

			int result = height / 1280;
			return result != 0 ? result : 1;

		}

		// Reached for ratios of 0.5 or below, or above 1; the factor grows with height divided by
		// 1280/scale and is rounded up.
		return (int) Math.ceil(height / (1280.0 / scale));
	}

	private Bitmap rotateBitmap(Bitmap bitmap) {

		if (exif == null) {
			return bitmap;
		}

		Matrix matrix = new Matrix();
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int rotate = 0;

		// Any orientation other than 90, 180 or 270 leaves rotate at 0, and the bitmap is still
		// copied through createBitmap.
		switch (orientation) {

		case ExifInterface.ORIENTATION_ROTATE_180:
			rotate = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotate = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotate = 270;
			break;

		}

		matrix.postRotate(rotate);

		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return rotatedBitmap;
	}

	public ByteArrayOutputStream compressToStream() throws IOException {

		BitmapFactory.Options newOp = new BitmapFactory.Options();

		newOp.inSampleSize = computeSampleSize();

		// A factor of 1 skips scaling; larger factors divide both sides with integer division.
		if (newOp.inSampleSize > 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / newOp.inSampleSize,
					bitmap.getHeight() / newOp.inSampleSize, true);
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		bitmap = rotateBitmap(bitmap);

		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
		// Recycling frees the pixels, so the bitmap field must not be used again after this.
		bitmap.recycle();

		return stream;
	}

	public String toBase64() throws IOException {

		ByteArrayOutputStream stream = compressToStream();

		String base64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

		stream.close();

		return base64;
	}

}
