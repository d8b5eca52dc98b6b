/*
 * File helpers for an app that keeps its data under the storage root in Constant.SDCARD_ROOT_PATH;
 * some methods take paths relative to that root and others take absolute paths, so check each one
 * before passing a path. getFile finds files by extension, and its results feed the listings and
 * lookups that match on a base name. zipFolder and zipFiles build archives, and Unzip and
 * upZipFile extract them. Other helpers delete files, tell the media scanner about new files, and
 * save snapshots and encoded text. Most failures are logged or printed and then swallowed, so
 * callers see false, null, an empty result or nothing.
 */
package com.prirotor.mdvr.direct.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.prirotor.mdvr.direct.common.Constant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	public static boolean isFileExist(String filePath) {
		// The path is relative to the storage root, so "GDS/Config" checks SDCARD_ROOT_PATH +
		// "GDS/Config/".
		File mFile = new File(Constant.SDCARD_ROOT_PATH + filePath + File.separator);
		return mFile.exists();
	}

	public static boolean createMrdirs(String filePath) {
		File mFile = new File(Constant.SDCARD_ROOT_PATH + filePath + File.separator);
		// mkdirs also makes any missing parents, and it returns false when the folder already
		// exists, so false does not always mean failure.
		return mFile.mkdirs();
	}

	public static void createFile(String filePath) {
		// The path is absolute and is made as a folder, with its parents, not as an empty file; an
		// existing path is left as it is.
		File baseFilePath = new File(filePath);
		if (!baseFilePath.exists()) {
			baseFilePath.mkdirs();
		}

	}

	public static String getGDSConfigRomteImportPath() {
		String configDir = "GDS/Config";
		// A missing config folder is created and "" is returned, because a new folder has nothing
		// to import.
		if (!isFileExist(configDir)) {
			createMrdirs(configDir);
			return "";
		} else {
			File file = new File(Constant.SDCARD_ROOT_PATH + configDir + File.separator);
			if (file.isDirectory()) {
				File[] curentFiles = file.listFiles();
				if (curentFiles != null && curentFiles.length > 0) {
					// The result is whichever entry listFiles returns first, and that order is not
					// fixed; it may also be a subfolder.
					return curentFiles[0].getPath();
				}
			}

		}
		return "";

	}

	public static String getGDSConfigRemoteExportPath() {
		String configDir = "GDS/Config";
		if (!isFileExist(configDir)) {
			createMrdirs(configDir);
		}
		// The folder is created if it is missing, and the returned path ends with a separator so a
		// file name can be appended directly.
		return Constant.SDCARD_ROOT_PATH + configDir + File.separator;

	}

	/**
	 * Walks the folder under the storage root depth-first, collecting files in every subfolder;
	 * format has no dot, so "zip" matches "a.zip". A missing folder gives an empty list.
	 */
	public static ArrayList<File> getFile(String filePath, String format) {
		ArrayList<File> fileList = new ArrayList<File>();

		File baseFile = new File(Constant.SDCARD_ROOT_PATH + filePath + File.separator);

		File[] fileArrays = baseFile.listFiles();

		if (fileArrays != null) {
			for (File file : fileArrays) {
				if (file.isDirectory()) {
					// The recursive call passes a relative path again, because getFile adds the
					// storage root itself.
					fileList.addAll(getFile(filePath + File.separator + file.getName(), format));
				} else {

					if (file.getName().endsWith("." + format)) {
						fileList.add(file);
					}
				}
			}
		}
		return fileList;

	}

	public static ArrayList<HashMap<String, String>> getFileNameAndFileType(ArrayList<File> fileList) {
		ArrayList<HashMap<String, String>> resultFileList = new ArrayList<HashMap<String, String>>();
		if (fileList != null && fileList.size() > 0) {
			for (File file : fileList) {
				String fileName = file.getName();
				// The base name runs up to the first dot and the type depends on the text after
				// the last dot: "a.b.CRC" gives fileName "a" and fileType "GDS", and any other
				// extension gives "OBD".
				String fileName_ = fileName.substring(0, fileName.indexOf("."));
				String format = fileName.substring(fileName.lastIndexOf(".") + 1);
				HashMap<String, String> nameTosuffix = new HashMap<String, String>();
				nameTosuffix.put("fileName", fileName_);
				nameTosuffix.put("fileType", format.equals("CRC") ? "GDS" : "OBD");
				resultFileList.add(nameTosuffix);
			}
		}
		return resultFileList;
	}
	
	/**
	 * Reads the whole file into memory in 1000-byte chunks and returns null on any failure, such
	 * as a missing file.
	 */
	public static byte[] fileChangeByteArray(File file){
		byte[] byteArray = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			byteArray = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteArray;
	}
	
	/**
	 * 解压缩zip包
	 * 
	 * @param zipFile
	 *            zip文件
	 * @param folderPath
	 *            要解压缩路径
	 * @throws ZipException
	 * @throws IOException
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {

		// The destination is taken relative to the storage root and created with its parents when
		// missing.
		File desDir = new File(Constant.SDCARD_ROOT_PATH + folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
			ZipEntry entry = ((ZipEntry)entries.nextElement());
			InputStream in = zf.getInputStream(entry);
			// The entry name is URL-encoded, so "dir/a.txt" is written as the single file
			// "dir%2Fa.txt" and subfolders are flattened into the root folder made above.
			File desFile = new File(desDir.getPath(), URLEncoder.encode(entry.getName(), "UTF-8"));
			if (!desFile.exists()) {
				File fileParentDir = desFile.getParentFile();
				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();
				}
			}
			OutputStream out = new FileOutputStream(desFile);
			// A 1 MiB buffer is allocated for each entry and copies the entry until read returns
			// -1.
			byte buffer[] = new byte[1024 * 1024];
			int realLength = in.read(buffer);
			while (realLength != -1) {
				out.write(buffer, 0, realLength);
				realLength = in.read(buffer);
			}
			out.close();
			in.close();
		}
		zf.close();

	}

	/**
	 * 解压文件
	 * 
	 * @param zipFileName
	 * @param extPlace
	 */
	public static void Unzip(String zipFileName, String extPlace) {
		try {
			int BUFFER = 4096;
			// Both the archive path and the destination are relative to the storage root.
			FileInputStream fis = new FileInputStream(Constant.SDCARD_ROOT_PATH + zipFileName);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			String extPrefix = Constant.SDCARD_ROOT_PATH + extPlace;
			// A destination ending in a separator is the folder itself; otherwise its parent is
			// used, because each entry name is appended directly to extPlace, so "out/pre_" writes
			// "pre_x.txt" into "out".
			File extDir = extPrefix.endsWith(File.separator) ? new File(extPrefix)
					: new File(extPrefix).getAbsoluteFile().getParentFile();
			// The canonical folder path with a trailing separator is the prefix every entry's
			// canonical path must start with.
			String extDirPath = extDir.getCanonicalPath();
			if (!extDirPath.endsWith(File.separator)) {
				extDirPath = extDirPath + File.separator;
			}
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				try {
					byte data[] = new byte[BUFFER];
					String strEntry = entry.getName(); // 获取条目名

					File entryFile = new File(Constant.SDCARD_ROOT_PATH + extPlace + strEntry);
					// An entry that resolves outside the folder throws, and the catch below logs
					// it and moves on to the next entry, so one bad entry does not stop the
					// others.
					if (!entryFile.getCanonicalPath().startsWith(extDirPath)) {
						throw new IOException("Zip entry outside target directory: " + strEntry);
					}
					// A folder entry, as zipFolder writes for an empty folder, is made as a folder.
					if (entry.isDirectory()) {
						entryFile.mkdirs();
						continue;
					}
					// Parent folders are made before the file, because entries can appear without
					// separate folder entries.
					File entryDir = new File(entryFile.getParent());// 获取条目目录
					if (!entryDir.exists())
						entryDir.mkdirs();
					FileOutputStream fos = new FileOutputStream(entryFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
					int count;
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends names to the caller's list rather than returning a new one; when the folder is
	 * missing it is created and the list is left unchanged.
	 */
	public static void getFileNameList(String baseFilePath, String obdZipSuffixName, List<String> fileNameList) {
		if (!isFileExist(baseFilePath)) {
			createMrdirs(baseFilePath);
			return;
		} else {
			List<File> obdFileList = getFile(baseFilePath, obdZipSuffixName);
			if (obdFileList.size() > 0) {
				for (File file : obdFileList) {
					// The name is cut at the last dot, so "a.b.zip" gives "a.b", while
					// translatList and getFileByFileName cut at the first dot and give "a".
					String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
					fileNameList.add(fileName);
				}
			}
		}
	}

	public static List<String> translatList(List<File> list) {
		List<String> result = new ArrayList<String>();
		if (list != null) {
			for (File file : list) {
				String fileName = file.getName().substring(0, file.getName().indexOf("."));
				result.add(fileName);
			}
		}
		return result;
	}

	public static File getFileByFileName(String fileName, List<File> mFileList) {
		// A null or empty name returns null before the list is read, so the list may be null in
		// that case.
		if (fileName == null || "".equals(fileName)) {
			return null;
		}

		for (File file : mFileList) {
			// Returns the first file whose name before its first dot equals fileName exactly, or
			// null when none does.
			String fileName_ = file.getName().substring(0, file.getName().indexOf("."));

			if (fileName_.equals(fileName)) {
				return file;
			}
		}

		return null;
	}

	
	/**
	 * Deletes everything inside root depth-first, so each folder is empty before its own delete,
	 * but root itself is kept; delete returns false instead of throwing, and those results are
	 * ignored.
	 */
	public static void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null && files.length > 0)
			for (File mFile : files) {
				if (mFile.isDirectory()) {
					deleteAllFiles(mFile);
					try {
						mFile.delete();
					} catch (Exception e) {
						Log.e("deleteAllFiles directory",e.getMessage());
					}
				} else {
					if (mFile.exists()) {
						// For a plain file, listFiles returns null, so this call returns at once.
						deleteAllFiles(mFile);
						try {
							mFile.delete();
						} catch (Exception e) {
							Log.e("deleteAllFiles file",e.getMessage());
						}
					}
				}
			}
	}

	public static void deleteFile(String mFilePath) {
		File mFile = new File(mFilePath);
		if (mFile.exists()) {
			mFile.delete();
		}
	}

	/**
	 * Only an existing zero-length file is removed; files with any content are kept.
	 */
	public static void deleteFileByNull(String mFilePath) {
		File mFile = new File(mFilePath);
		if (mFile.exists() && mFile.length() == 0) {
			mFile.delete();
		}
	}

	public static void saveCaptureImage(Activity mActivity, String imgPath, boolean isSave) {
		// When isSave is false the capture is deleted; otherwise a scan broadcast for its file URI
		// lets the gallery pick it up.
		if (!isSave) {
			try {
				File mFile = new File(imgPath);
				mFile.delete();
			} catch (Exception e) {
				Log.e("saveCaptureImage",e.getMessage());
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(imgPath);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			mActivity.sendBroadcast(intent);
		}
	}

	public static void refreshFile(Context mContext, File mFile) {
		MimeTypeMap mtm = MimeTypeMap.getSingleton();
		// The MIME type comes from the text after the last dot, so "x.png" looks up "png"; the
		// listener only logs completion.
		MediaScannerConnection.scanFile(mContext, new String[] { mFile.toString() },
				new String[] { mtm.getMimeTypeFromExtension(mFile.toString().substring(mFile.toString().lastIndexOf(".") + 1)) },
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.d("refreshFile", "刷新完毕");
					}
				});
	}

	public static void zipFolder(Context mContext, String srcFilePath, String zipFilePath) {
		try {
			// Makes Constant.SAVE_LAST_FILES_PATH before opening the output, so a zip path inside
			// that folder can be written.
			if (!new File(Constant.SAVE_LAST_FILES_PATH).exists()) {
				new File(Constant.SAVE_LAST_FILES_PATH).mkdirs();
			}
			ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFilePath));
			File mFile = new File(srcFilePath);
			// The source is split into parent and name, so entry names start with the source's own
			// name, as in "Operations/..." for a folder named Operations.
			zipFiles(mFile.getParent() + File.separator, mFile.getName(), outZip);
			// finish writes the archive's central directory before close, and the media scan runs
			// only after the zip is complete.
			outZip.finish();
			outZip.close();
			refreshFile(mContext, new File(zipFilePath));
		} catch (Exception e) {
			Log.e("zipFolder",e.getMessage());
		}

	}

	/**
	 * 压缩文件
	 * 
	 * @param folderPath
	 * @param filePath
	 * @param zipOut
	 * @throws Exception
	 */
	private static void zipFiles(String folderPath, String filePath, ZipOutputStream zipOut) throws Exception {
		if (zipOut == null) {
			return;
		}
		File file = new File(folderPath + filePath);
		if (file.isFile()) {
			ZipEntry zipEntry;
			// "Operations" is 10 characters, so substring(10) drops that prefix from the entry
			// name and keeps what follows it.
			if (filePath.startsWith("Operations")) {
				zipEntry = new ZipEntry(filePath.substring(10));
			} else {
				zipEntry = new ZipEntry(filePath);
			}
			FileInputStream inputStream = new FileInputStream(file);
			zipOut.putNextEntry(zipEntry);
			int len;
			byte[] buffer = new byte[100000];
			while ((len = inputStream.read(buffer)) != -1) {
				zipOut.write(buffer, 0, len);
			}
			inputStream.close();
			zipOut.closeEntry();
		} else {
			String fileList[] = file.list();
			// An empty folder gets an entry ending in a separator so that it is kept in the
			// archive; without it, the folder would vanish.
			if (fileList.length <= 0) {
				ZipEntry zipEntry;
				if (filePath.startsWith("Operations")) {
					zipEntry = new ZipEntry(filePath.substring(10) + File.separator);
				} else {
					zipEntry = new ZipEntry(filePath + File.separator);
				}
				zipOut.putNextEntry(zipEntry);
				zipOut.closeEntry();
			}
			for (int i = 0; i < fileList.length; i++) {
				// Recursion keeps folderPath fixed and extends filePath, so each entry name stays
				// relative to the source's parent.
				zipFiles(folderPath, filePath + File.separator + fileList[i], zipOut);
			}
		}
	}

	// 判断游标当前记录的文件路径是否位于指定路径下
	public static boolean getPicturesFromPath(Cursor mCursor, String mSpecifyPath) {
		// Reads the DATA column of the cursor's current row and compares it as a string prefix, so
		// "/a/b" also matches "/a/bc".
		int columnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		String mPath = mCursor.getString(columnIndex);
		if (mPath.startsWith(mSpecifyPath)) {
			return true;
		}
		return false;
	}

	public static boolean isStartWith(File mFile, String mStartWithString) {
		if (mFile.getName().startsWith(mStartWithString)) {
			return true;
		}
		return false;
	}

	public static void stringWriteInFile(String mString, String mFilePath) {

		// The text is encoded before writing; getBytes uses the platform default charset, and an
		// existing file is overwritten.
		String mEncrypt = Base64Utils.base64Encrypt(mString);
		byte[] mBytes = mEncrypt.getBytes();
		try {
			OutputStream outputStream = new FileOutputStream(new File(mFilePath));
			outputStream.write(mBytes);
			outputStream.flush();
			outputStream.close();
		} catch (FileNotFoundException e) {
			Log.e("stringWriteInFile FileNotFoundException",e.getMessage());
		} catch (IOException e) {
			Log.e("stringWriteInFile IOException",e.getMessage());
		}

	}

	public static boolean isExistFiles(String mFilePath) {
		try {
			// True only when the path is a folder with at least one entry; a missing path or a
			// plain file makes listFiles return null.
			File[] mFiles = new File(mFilePath).listFiles();
			if (mFiles != null && mFiles.length > 0) {
				return true;
			}
		} catch (Exception e) {
			Log.e("isExistFiles", " isExistFiles " + e.getMessage());
		}

		return false;
	}

	public static boolean isExistFiles(String mFilePath, String mFileName) {
		try {
			File[] mFiles = new File(mFilePath).listFiles();
			if (mFiles != null && mFiles.length > 0) {
				for (File mFile : mFiles) {
					// Only direct children are checked, and names must match exactly, case
					// included.
					if (mFileName.equals(mFile.getName())) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("isExistFiles", " isExistFiles " + e.getMessage());
		}

		return false;
	}

	@SuppressLint("NewApi")
	public static void bmp2png(Bitmap bitmap,int currentChannel) {
		// The PNG goes into the snapshot folder as "CH_<channel>_<timestamp>.png";
		// try-with-resources closes the stream even when compression fails.
		try (BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(Constant.SAVE_SNOPSHOT_FILES_PATH+"/CH_"+currentChannel+"_"+TextUtils.getCurrentTimestamp()+".png"))) {
			if(bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)){
				bos.flush();
				File mFile;
				// The BMP for the same channel is deleted only after a successful PNG write, and
				// its name is padded to two digits: channel 3 gives "03.bmp" and channel 12 gives
				// "12.bmp".
				if(currentChannel<10){
					mFile=new File(Constant.SAVE_SNOPSHOT_FILES_PATH+"0"+currentChannel+".bmp");
				}else{
					mFile=new File(Constant.SAVE_SNOPSHOT_FILES_PATH+currentChannel+".bmp");
				}
				if(mFile.exists()){
					mFile.delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
