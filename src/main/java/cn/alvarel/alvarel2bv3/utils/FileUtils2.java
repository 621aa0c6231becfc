package cn.alvarel.alvarel2bv3.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件读写工具类
 */
public class FileUtils2 {

	public static boolean writeText(String fullFilePath, String text, boolean isAppend) {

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
		final int idx = fullFilePath.lastIndexOf(File.separator);
		return (idx == -1 ? "" : fullFilePath.substring(0, idx));
	}

	public static boolean createParentDirs(String path) {
		final String parentDirPath = getParentPath(path);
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
