package com.evvavo.sdcard;

import android.os.Environment;

import java.io.File;

public class SDCardUtil {

	public static final String FILE_ROOT = "yoga/";
	public static final String FILE_VIDEO = "file/";
	public static final String MUSIC_FORMAT = ".mp3";

	/**
	 * 删除文件
	 * @param filePathName
	 * @return true 删除成功
	 * @return false 删除失败
	 */
	public static boolean delFile(String filePathName) {
		// Stays false when the file is missing, so a path that is already gone reports failure
		// rather than success.
		boolean deleted = false;
		File file = new File(filePathName);
		if (file.exists()) {
			deleted = file.delete();
		}
		return deleted;
	}

	/**
	 * 判断文件是否存在
	 * @param path
	 * @return true 该文件存在
	 * @return false 该文件不存在 
	 */
	public static boolean isFileExists(File path) {
		return path.exists();
	}

	/**
	 * 判断文件是否存在
	 * @param path
	 * @return true 该文件存在
	 * @return false 该文件不存在
	 */
	public static boolean isFileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 去掉文件名的后缀
	 * @param oldPath
	 */
	public static void setNewFileName(String oldPath) {
		String newFolderPath = null;
		String newFileName = null;
		File file = new File(oldPath);

		// 没有后缀的文件名不用修改
		if (file.getName().lastIndexOf(".") < 0) {
			return;
		}
		// 获得原文件夹路径
		newFolderPath = file.getParent();
		// 新文件名 为去掉后缀的原文件名
		newFileName = file.getName().substring(0,
				file.getName().lastIndexOf("."));

		// 新的文件路径+文件名
		File nf = new File(newFolderPath + File.separator + newFileName);
		if (file.renameTo(nf)) {
			System.out.println("修改成功!");
		} else {
			System.out.println("修改失败");
		}
	}

	// 判断SD卡是否已挂载
	private static boolean isExistSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 判断文件是否存在
	 * @param path
	 * @return true 该文件存在
	 * @return false 该文件不存在
	 */

	public static boolean isFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 判断文件是否存在
	 * @param path
	 * @return true 该文件存在
	 * @return false 该文件不存在
	 */

	public static boolean isFileExist(File path) {
		return path.exists();
	}

	/**
	 * 获取SD卡路径，文件夹不存在时创建
	 * @param path 文件夹名称
	 * @return 存放路径，没有SD卡时返回空字符串
	 */

	public static String getSDPath(String path) {
		String filePath = "";
		if (!isExistSDCard()) {
			filePath = "";
		} else {
			// On no mounted card this returns "" and creates nothing, so callers must check for
			// the empty result before building paths on it.
			filePath = Environment.getExternalStorageDirectory() + "/" + FILE_ROOT + path; // 获取SD卡的根目录
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs(); // 建目录
			}
		}
		return filePath;
	}
	
	/**
	 * 获取SD卡路径文件是否存在
	 * @param typeName 主类型
	 * @param childType 子类型
	 * @return false 文件不存在
	 */
	public static boolean isSDFileExist(String typeName, String childType) {
		// The existence check only, with no mounted-card test, unlike getSDPath(String). It builds
		// root/yoga/typeName/childType.
		String filePath =Environment.getExternalStorageDirectory() + "/" + FILE_ROOT + typeName + "/" + childType;
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * 获取SD卡路径文件是否存在
	 * @param title 视频文件名
	 * @return false 文件不存在
	 */
	public static boolean isVideoExist(String title){
		String filePath =Environment.getExternalStorageDirectory() + "/" + FILE_ROOT + FILE_VIDEO + title;
		File file = new File(filePath);
		return file.exists();
	} 

	/**
	 * 删除所有文件
	 * @param file
	 */
	public static void deleteAll(File file) {
		try {
			// Deletes the whole tree depth first. An empty directory or a plain file is removed
			// directly, and any failure, such as a null list for a path that does not exist, is
			// swallowed.
			if (file.isFile() || file.list().length == 0) {
				file.delete();
			} else {
				File[] files = file.listFiles();
				for (File f : files) {
					deleteAll(f);
					// Children are deleted first, so each directory is empty by the time this
					// runs. The top directory itself is never deleted on this path.
					f.delete();
				}
			}
		} catch (Exception e) {

		}
	}

}
