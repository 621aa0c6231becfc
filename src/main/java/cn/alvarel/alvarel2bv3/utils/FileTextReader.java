/*
 * Turns an image file into an HTML img tag that carries the image inline as a base64 data URI,
 * with ImageCompressor producing the encoded text; on any failure it logs the path and returns an
 * empty string.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTextReader
{

	public static String toEmbeddedImageTag(String imageFullPath)
	{
		InputStream in = null;
		try {
			in = new FileInputStream(new File(imageFullPath));
			if (in != null) {
				
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				
				ImageCompressor compressor = new ImageCompressor(imageFullPath, bitmap);
				String base64String = compressor.toBase64();
				
				// The format is the text after the last dot, so /sdcard/a.png gives
				// data:image/png; a path with no dot gives index 0, and the whole path is used.
				String imgFormat = imageFullPath.substring(imageFullPath.lastIndexOf(".") + 1);
				
				// embedded image
				
				StringBuffer sb = new StringBuffer();
				sb.append("<img alt=\"Embedded Image\" src=\"data:image/");
				sb.append(imgFormat);
				sb.append(";base64,");
				sb.append(base64String);
				sb.append("\" />");
				
				return sb.toString();
			}
		} catch (Exception e) {
			AppLogger.logVerbose("compress image error :" + imageFullPath);
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
}
