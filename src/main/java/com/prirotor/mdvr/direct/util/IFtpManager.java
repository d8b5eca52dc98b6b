/*
 * Declares the FTP operations a client offers: connecting to a host and port, logging in,
 * uploading and downloading files, and checking whether remote and local paths exist, each
 * reporting success as a boolean.
 */
package com.prirotor.mdvr.direct.util;

public interface IFtpManager {

	public boolean isConnect(String mFtpIp, int mFtpPort);

	public boolean isLogin(String mLoginUser, String mLoginPwd);

	public boolean upLoadFile(String mLocalPath, String mFileName, String mServerPath); 

	public boolean downLoadFile(String localPath, String serverPath); 

	public boolean isDirectoryOrFileExist(String mAbsolutePath); 

	public boolean localDirectoryExist(String mFileString); 

	public boolean localFileExist(String mFileString); 

	public boolean isExistFiles(String mFileString); 

}
