/*
 * Reports file or directory sizes and offers small text-file, path and directory helpers.
 * getFileSize adds up byte counts through getFileLength, or through getDirectoryLength recursing
 * into subdirectories, then passes the total to formatSize to scale and round it to the requested
 * unit. writeText first calls createParentDirs, which uses getParentPath to find the folder the
 * file must sit in. deleteRecursively removes files and subdirectories before it removes the
 * directory that held them.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件读写工具类
 */
public class FileUtils
{
	/**
	 * 得到文件大小
	 * 
	 * @param path
	 *            文件的路径
	 * @param num
	 *            1、2、3、4分别表示：b、kb、mb、gb
	 */
	public static double getFileSize(String path, int num)
	{
		File file = new File(path);
		long size = 0;
		// Any exception is logged here and the size stays 0, so callers cannot tell a failure
		// apart from an empty file.
		try
		{
			if (file.isDirectory())
			{
				size = getDirectoryLength(file);
			} else
			{
				size = getFileLength(file);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		return formatSize(size, num);
	}

	/**
	 * 获取文件长度
	 */
	private static long getFileLength(File file) throws Exception
	{
		long size = 0;
		if (file.exists())
		{
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			try
			{
				size = fis.available();
			} finally
			{
				fis.close();
			}
		} else
		{
			file.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	/**
	 * 获取目录长度
	 */
	private static long getDirectoryLength(File file) throws Exception
	{
		File[] filelist = file.listFiles();
		long size = 0;
		for (int i = 0; i < filelist.length; i++)
		{
			if (filelist[i].isDirectory())
			{
				size = size + getDirectoryLength(filelist[i]);
			} else
			{
				size = size + getFileLength(filelist[i]);
			}
		}
		return size;
	}

	/**
	 * 格式化文件大小
	 * 
	 * @param num
	 *            1、2、3、4分别表示：b、kb、mb、gb
	 */
	private static double formatSize(long fileS, int num)
	{
		// Locale.US makes the decimal separator a dot, so Double.valueOf can parse the text; for
		// example, 1536 bytes with num 2 becomes 1.5, which formats as "1.50" and parses back to
		// 1.5.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		double fileSizeLong = 0;
		// A num outside 1 to 4 matches no case and returns 0.
		switch (num)
		{
		case 1:
			fileSizeLong = Double.valueOf(df.format((double) fileS));
			break;
		case 2:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
			break;
		case 3:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
			break;
		case 4:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
			break;
		}
		return fileSizeLong;
	}

	public static boolean writeText(String fullFilePath, String text, boolean isAppend) {

		// Empty text returns false without touching the file; an IOException is rethrown unchecked
		// instead, so false only ever means empty text.
		if (StringUtils.isEmpty(text)) {
			return false;
		}

		createParentDirs(fullFilePath);

		FileWriter fw = null;
		try {
			fw = new FileWriter(fullFilePath, isAppend);
			fw.write(text);
			return true;
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			CloseUtils.closeQuietly(fw);
		}
	}

	public static boolean writeText(String fullFilePath, String text) {
		return writeText(fullFilePath, text, false);
	}

	public static String getParentPath(String fullFilePath) {
		if (StringUtils.isEmpty(fullFilePath)) {
			return fullFilePath;
		}
		// For example, "a/b/c.txt" gives "a/b", and a path with no separator gives "".
		final int idx = fullFilePath.lastIndexOf(File.separator);
		return (idx == -1 ? "" : fullFilePath.substring(0, idx));
	}

	public static boolean createParentDirs(String path) {
		final String parentDirPath = getParentPath(path);
		// False means the path has no directory part, so there is nothing to create.
		if (StringUtils.isEmpty(parentDirPath)) {
			return false;
		}
		File parentDir = new File(parentDirPath);
		if (parentDir.exists() && parentDir.isDirectory()) {
			return true;
		} else {
			return parentDir.mkdirs();
		}
	}

	public static boolean isExistingDirectory(String path) {

		if (StringUtils.isBlank(path)) {
			return false;
		}

		File dir = new File(path);
		return dir.exists() && dir.isDirectory() ? true : false;
	}

	
	public static boolean deleteRecursively(String fullFilePath) {
	    // A blank path or a missing file counts as already deleted and returns true.
	    if (StringUtils.isBlank(fullFilePath)) {
	      return true;
	    }
	    
	    File file = new File(fullFilePath);
	    
	    if (!file.exists()) {
	      return true;
	    }
	    
	    if (file.isFile()) {
	      return file.delete();
	    }
	    
	    if (!file.isDirectory()) {
	      return false;
	    }

	    // The results of deleting the children are ignored, but the final delete fails while any
	    // child remains, so false reports an incomplete delete.
	    for (File f : file.listFiles()) {
	      if (f.isFile()) {
	        f.delete();
	      } else if (f.isDirectory()) {
	        deleteRecursively(f.getAbsolutePath());
	      }
	    }

	    // 删除空目录
	    return file.delete();
	}
}
