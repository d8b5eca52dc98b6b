package com.prirotor.mdvr.direct.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Holds one FTPClient per instance. Call isConnect, then isLogin, then the upload methods.
 */
public class FtpManager implements IFtpManager {

	FTPClient ftpClient;

	public FtpManager() {

		ftpClient = new FTPClient();
	}

	@Override
	public boolean isConnect(String mFtpIp, int mFtpPort) {

		try {
			// Reconnecting drops any existing session, so isLogin must be called again afterwards.
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
			// This sets the data-connection timeout only, not the control connection or the
			// connect call.
			ftpClient.setDataTimeout(10000); // 超时10秒
			ftpClient.setControlEncoding("utf-8");
			ftpClient.connect(mFtpIp, mFtpPort);
			// Opening the socket alone does not count; the server must send a 2xx reply.
			if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				return true;
			}
		} catch (IOException e) {
			Log.e("isConnect" , e.getMessage());
		}
		return false;

	}

	@Override
	public boolean isLogin(String mLoginUser, String mLoginPwd) {
		try {
			if (ftpClient.login(mLoginUser, mLoginPwd)) {
				return true;
			}
		} catch (IOException e) {
			Log.e("isLogin" , e.getMessage());
		}
		return false;

	}

	/**
	 * 上传文件
	 * 
	 * @param localPath
	 *            本地路径
	 * @param mFileName
	 *            文件名
	 * @param listener
	 *            上传进度监听
	 * @return 是否上传完成标志
	 */
	public synchronized boolean upLoadFile(String localPath, String mFileName, UploadProgressListener listener) {
		boolean flag = false;
		try {
			if (localFileExist(localPath + mFileName)) {
				// The stream sent is the one closed, also when the transfer fails.
				try (FileInputStream fis = new FileInputStream(localPath + mFileName)) {
					BufferedInputStream buffIn = new BufferedInputStream(fis);
					ProgressInputStream progressInput = new ProgressInputStream(buffIn, listener,
							new File(localPath + mFileName));

					flag = ftpClient.storeFile(mFileName, progressInput);
				}
			}
		} catch (IOException e) {
			Log.e("upLoadFile", e.getMessage());
		}
		return flag;
	}

	public void uploadSingleFile(String localPath, String mFileName, String remotePath, UploadProgressListener listener)
			throws IOException {
		// makeDirectory returns false when the folder already exists. Its result is not checked,
		// so existing folders are reused; a folder that can't be entered fails the upload.
		ftpClient.makeDirectory(remotePath);// 在服务器上创建目录
		if (!ftpClient.changeWorkingDirectory(remotePath)) {// 改变工作路径
			throw new IOException("cannot enter " + remotePath);
		}
		ftpClient.setBufferSize(1024);
		// 设置文件类型，二进制
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		ftpClient.setControlEncoding("UTF-8");
		// 被动模式
		ftpClient.enterLocalPassiveMode();
		File singleFile = new File(localPath  + mFileName);
		boolean flag = upLoadFile(localPath, mFileName, listener);
		// The listener receives step 1 on success and 0 on failure, with size 0 either way. Step 0
		// also reports progress, so a failure is thrown as well.
		if (flag) {
			listener.onUploadProgress(1, 0, singleFile);
		} else {
			listener.onUploadProgress(0, 0, singleFile);
			throw new IOException("not stored: " + mFileName);
		}
	}

	/**
	 * 下载文件（未实现，始终返回 false）
	 * 
	 * @param localPath
	 *            本地路径
	 * @param serverPath
	 */
	@Override
	public synchronized boolean downLoadFile(String localPath, String serverPath) {
		return false;
	}

	/**
	 * 判断ftp中文件或者文件夹是否存在
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isDirectoryOrFileExist(String mAbsolutePath) {
		// Splits at the last "/": "/a/b.txt" gives dir "/a" and name "b.txt". A trailing "/"
		// returns true without asking the server. The path must contain "/", or substring throws.
		String dir = mAbsolutePath.substring(0, mAbsolutePath.lastIndexOf("/"));
		String fileName = mAbsolutePath.substring(mAbsolutePath.lastIndexOf("/") + 1);
		try {
			if (fileName.equals("")) {
				return true;
			}
			FTPFile[] mFtpFiles = ftpClient.listFiles(dir);
			if (mFtpFiles != null && mFtpFiles.length > 0) {
				for (FTPFile mFile : mFtpFiles) {
					if (mFile.getName().equals(fileName)) {
						return true;
					}
				}
			}
		} catch (IOException e) {
			Log.e("isDirectoryOrFileExist", e.getMessage());
		}
		return false;
	}

	/**
	 * 判断本地文件夹是否存在
	 * 
	 * @return boolean
	 */
	@Override
	public boolean localDirectoryExist(String mFileString) {
		File mFile = new File(mFileString);
		return mFile.exists();
	}

	/**
	 * 判断本地文件是否存在
	 * 
	 * @return boolean
	 */
	@Override
	public boolean localFileExist(String mFileString) {
		File mFile = new File(mFileString);
		return mFile.exists();
	}

	/**
	 * 判断本地文件路径文件是否存在
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isExistFiles(String mFileString) {
		try {
			File mFile = new File(mFileString);
			// True only for a local directory with at least one entry.
			if (mFile.listFiles() != null && mFile.listFiles().length > 0) {
				return true;
			}
		} catch (Exception e) {
			Log.e("isExistFiles", e.getMessage());
		}
		return false;
	}

	/**
	 * 封装上传文件进度的接口
	 */
	public interface UploadProgressListener {
		/**
		 * uploadSingleFile reports currentStep 1 for success and 0 for failure.
		 */
		public void onUploadProgress(int currentStep, long uploadSize, File singleFile);
	}

	@Override
	public boolean upLoadFile(String mLocalPath, String mFileName, String mServerPath) {
		boolean flag = false;
		try {
			ftpClient.makeDirectory(mServerPath);// 在服务器上创建目录
			ftpClient.changeWorkingDirectory(mServerPath);// 改变工作路径
			ftpClient.setBufferSize(1024);
			// 设置文件类型，二进制
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftpClient.setControlEncoding("UTF-8");
			// 被动模式
			ftpClient.enterLocalPassiveMode();
			try (FileInputStream fis = new FileInputStream(mLocalPath + mFileName)) {
				flag = ftpClient.storeFile(mFileName, fis);
			}
		} catch (IOException e) {
			flag = false;
		}
		return flag;
	}

}
