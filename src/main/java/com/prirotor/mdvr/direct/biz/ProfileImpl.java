/*
 * Wraps the mDvrNet device calls behind IProfilebiz for device status, maintenance, export, import
 * and upgrade actions. Query methods fetch a JSON string, either returned directly or written into
 * a one-element String array, and map it into entity classes with the shared Gson. Export methods
 * choose a fixed or caller-supplied type code, then call OnekeyDownload when exporting everything
 * or SetDownload with a from/to time range. The taskID array is passed on to the device call, and
 * its first element is read for logging. Switch and command methods forward flags or fixed codes
 * and return the device result, or 0 where noted.
 */
package com.prirotor.mdvr.direct.biz;

import android.util.Log;

import com.dvr.net.ServerState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.entity.DevOpsEntity;
import com.prirotor.mdvr.direct.entity.DeviceVersionInfoEntity;
import com.prirotor.mdvr.direct.entity.IPCVersionEntity;
import com.prirotor.mdvr.direct.entity.MainTainInfo;
import com.prirotor.mdvr.direct.entity.RedEVEntity;
import com.prirotor.mdvr.direct.entity.StorageInfoEntity;
import com.prirotor.mdvr.direct.entity.V5FaultReportEntity;
import com.prirotor.mdvr.direct.util.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImpl implements IProfilebiz {
	
	/**
	 * Because this is a compile-time true constant, every debug block runs. Those blocks parse the
	 * JSON a second time only for the log, so the object returned is always a separate parse.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "ProfileImpl";
	
	private static final Gson gson = new Gson();
	/**
	 * Produces a day stamp. Callers append "000000" and "235959" to it to cover the whole current
	 * local day.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

	@Override
	public StorageInfoEntity queryStorageInfo() {
		// Gson returns null for a null or empty string, so callers must handle a null entity.
		// Malformed JSON throws here because this method has no catch.
		String json = mDvrNet.GetStorageInfo();
		if(DEBUG){
			Log.d(TAG, "queryStorageInfo() json = "+json);
			Log.d(TAG, "queryStorageInfo() "+gson.fromJson(json, StorageInfoEntity.class));
		}
		return gson.fromJson(json, StorageInfoEntity.class);
	}

	@Override
	public DeviceVersionInfoEntity queryVersionInfo() {
		String json = mDvrNet.GetDeviceVersion();
		Log.e(TAG, "queryVersionInfo" + json);
		if(DEBUG){
			Log.d(TAG, "queryVersionInfo() json = "+json);
			Log.d(TAG, "queryVersionInfo() "+gson.fromJson(json, DeviceVersionInfoEntity.class));
		}


		return gson.fromJson(json, DeviceVersionInfoEntity.class);
	}

	@Override
	public DevOpsEntity queryDevOps() {
		try{
			// The first argument is 1 here and 0 in both fault-report queries.
			String json = mDvrNet.GetYunweiInfo(1, 0);
			Log.e(TAG, "queryDevOps" + json);
			if(DEBUG){
				Log.d(TAG, "queryDeviceModule() json = "+json);
				Log.d(TAG, "queryDeviceModule() "+gson.fromJson(json, DevOpsEntity.class));
			}
			return gson.fromJson(json, DevOpsEntity.class);
		}catch (Exception ignored){
			return null;
		}

	}

	@Override
	public V5FaultReportEntity queryFaultReport() {
		// This differs from queryHistoryFaultReport only in the second argument, 0 here and 1
		// there. Both results map to the same entity type.
		String json = mDvrNet.GetYunweiInfo(0, 0);
		if(DEBUG){
			Log.d(TAG, "queryFaultReport() json = "+json);
			Log.d(TAG, "queryFaultReport() "+gson.fromJson(json, V5FaultReportEntity.class));
		}
		
		return gson.fromJson(json, V5FaultReportEntity.class);
	}
	
	@Override
	public V5FaultReportEntity queryHistoryFaultReport() {
		String json = mDvrNet.GetYunweiInfo(0, 1);
		if(DEBUG){
			Log.d(TAG, "queryHistoryFaultReport() json = "+json);
			Log.d(TAG, "queryHistoryFaultReport() "+gson.fromJson(json, V5FaultReportEntity.class));
		}
		
		return gson.fromJson(json, V5FaultReportEntity.class);
	}

	@Override
	public int exportAllAlarmLog(int[] taskID, boolean isExportAll, String fromTime, String toTime) {

		if(DEBUG){
			// taskID[0] is read before the device call, so the array must hold at least one
			// element or this throws.
			Log.d(TAG, "exportAllAlarmLog("+taskID[0]+")");
		}
		int re = 0;
		if (isExportAll) {
			// An export-all call sends no time range. The initial 0 in re is always replaced by
			// one of the two branch results.
			re = mDvrNet.OnekeyDownload(4, 1, taskID);
		} else {
			re = mDvrNet.SetDownload(4, fromTime, toTime, 1, taskID);
		}
		
		if(DEBUG){
			Log.d(TAG, "exportAllAlarmLog(void)  taskId = "+taskID[0]);
		}
		return re;
	}

	@Override
	public int exportAllUserLog(int[] taskID, boolean isExportAll, String fromTime, String toTime) {
		if(DEBUG){
			Log.d(TAG, "exportAllUserLog("+taskID[0]+")");
		}
		int re = 0;
		if (isExportAll) {
			re = mDvrNet.OnekeyDownload(64, 1, taskID);
		} else {
			re = mDvrNet.SetDownload(64, fromTime, toTime, 1, taskID);
		}
		
		if(DEBUG){
			Log.d(TAG, "exportAllUserLog(void)  taskId = "+taskID[0]);
		}
		return re;
	}

	@Override
	public int exportBlackBoxFile(int[] taskID, boolean isExportAll, int dlEventType, String fromTime, String toTime, boolean isOptionsExport) {
		
		if(DEBUG){
			Log.d(TAG, "exportBlackBoxFile("+taskID[0]+")");
		}
		int re = 0;
		if (isExportAll) {
			// Four paths. isExportAll picks OnekeyDownload or the ranged SetDownload, and
			// isOptionsExport picks the caller's dlEventType or the fixed code 35870. For example,
			// isExportAll=false and isOptionsExport=true with dlEventType=X calls SetDownload(X,
			// fromTime, toTime, 1, taskID), while isOptionsExport=false ignores dlEventType
			// entirely.
			if (isOptionsExport) {
				//export all
				re = mDvrNet.OnekeyDownload(dlEventType, 1, taskID);
			} else {
				//default
				re = mDvrNet.OnekeyDownload(35870, 1, taskID);
			}
		} else {
			if(isOptionsExport){
				//selected time range
				re = mDvrNet.SetDownload(dlEventType, fromTime, toTime, 1, taskID);
			}else{
				//default
				re = mDvrNet.SetDownload(35870, fromTime, toTime, 1, taskID);
			}
		}
		if(DEBUG){
			Log.d(TAG, "exportBlackBoxFile(void)  taskId = "+taskID[0]);
		}
		return re;
	}

	@Override
	public int exportAllDialLog(int[] taskID, boolean isExportAll, String fromTime, String toTime) {

		if(DEBUG){
			Log.d(TAG, "exportAllDialLog("+taskID[0]+")");
		}
		int re = 0;
		if (isExportAll) {
			re = mDvrNet.OnekeyDownload(4096, 1, taskID);
		} else {
			re = mDvrNet.SetDownload(4096, fromTime, toTime, 1, taskID);
		}
		
		if(DEBUG){
			Log.d(TAG, "exportAllDialLog(void)  taskId = "+taskID[0]);
		}
		return re;
	}

	@Override
	public int exportParamsConfigFile(int[] taskID) {
		String currTime = format.format(new Date());
		// The range always spans the current local day, no matter when the file was last changed.
		return mDvrNet.SetDownload(32, currTime+"000000", currTime+"235959", 1, taskID);
	}

	@Override
	public int restoreSetting() {
		return mDvrNet.SetRestoreDefault();
	}

	@Override
	public int upgradeVersion(int[] taskID) {
		// Uploads take no time range, so empty strings are passed for both bounds.
		return mDvrNet.SetUpload(4, "", "", 1, taskID);
	}

	@Override
	public int formatting(int diskID, int type) {
		if(DEBUG){
			Log.d(TAG, "FormatStorage()  storageIndex=" + diskID + "  formatType=" + type);
		}
		return mDvrNet.FormatStorage(diskID, type);
	}

	@Override
	public DeviceVersionInfoEntity queryUpgradeFileVersion() {
		if(DEBUG){
			Log.d(TAG, "queryUpgradeVersion()");
		}
		String json = mDvrNet.GetUpgradeSWVersion();
		if(DEBUG){
			Log.d(TAG, "queryUpgradeVersion() json=" + json);
			Log.d(TAG, "queryUpgradeVersion()" + gson.fromJson(json, DeviceVersionInfoEntity.class));
			Log.d(TAG, "queryUpgradeVersion(void)");
		}
		return gson.fromJson(json, DeviceVersionInfoEntity.class);
	}

	@Override
	public int importParamsConfigFile(int[] taskID) {
		if(DEBUG){
			Log.d(TAG, "importParamsConfigFile()");
		}
		int re = mDvrNet.SetUpload(1, "", "", 1, taskID);
		if(DEBUG){
			Log.d(TAG, "importParamsConfigFile(void) taskId="+taskID[0]);
		}
		return re;
	}

	@Override
	public int exportImage(int[] taskID, boolean isExportAll, String fromTime, String toTime) {
		if(DEBUG){
			Log.d(TAG, "exportImage("+fromTime+","+toTime+")");
		}
		int re = 0;
		if(isExportAll){
			re = mDvrNet.OnekeyDownload(512, 1, taskID);
		}else{
			re = mDvrNet.SetDownload(512, fromTime, toTime, 1, taskID);
		}
		if(DEBUG){
			Log.d(TAG, "exportImage(void) taskId="+taskID[0]);
		}
		return re;
	}

	@Override
	public int exportPrintData(int[] taskID, boolean isExportAll, String fromTime, String toTime) {
		if(DEBUG){
			Log.d(TAG, "exportPrintData("+fromTime+","+toTime+")");
		}
		int re = 0;
		if(isExportAll){
			re = mDvrNet.OnekeyDownload(65536, 1, taskID);
		}else{
			re = mDvrNet.SetDownload(65536, fromTime, toTime, 1, taskID);
		}
		if(DEBUG){
			Log.d(TAG, "exportPrintData(void) taskId="+taskID[0]);
		}
		return re;
	}

	@Override
	public int exportGreenDriver(int[] taskID, boolean isExportAll, String fromTime, String toTime) {
		if(DEBUG){
			Log.d(TAG, "exportGreenDriver("+fromTime+","+toTime+")");
		}
		int re = 0;
		if(isExportAll){
			re = mDvrNet.OnekeyDownload(1024, 1, taskID);
		}else{
			re = mDvrNet.SetDownload(1024, fromTime, toTime, 1, taskID);
		}
		if(DEBUG){
			Log.d(TAG, "exportGreenDriver(void) taskId="+taskID[0]);
		}
		return re;
	}

	@Override
	public int upgradeIPC(int channel, int[] taskID){
		return mDvrNet.UpgradeIPCHost(16, 1, channel, taskID);
	}

	@Override
	public List<RedEVEntity> queryIPCList() {
		if(DEBUG){
			Log.d(TAG, "queryIPCList()");
		}
		// The device writes the JSON into info[0]. If nothing is written, Gson receives null and
		// the method returns null.
		String[] info = new String[1];
		mDvrNet.GetRemoteDeviceList(info);
		String json = info[0];
		if(DEBUG){
			Log.d(TAG, "queryIPCList() json=" + json);
		}
		// A TypeToken is needed because a plain List.class would lose the element type, and Gson
		// would then build maps instead of RedEVEntity objects.
		List<RedEVEntity> l = gson.fromJson(json, new TypeToken<List<RedEVEntity>>(){}.getType());
		if(DEBUG){
			Log.d(TAG, "queryIPCList()" + l);
			Log.d(TAG, "queryIPCList(void)");
		}
		return l;
	}

	@Override
	public List<IPCVersionEntity> queryIPCVersion(int channel) {
		if(DEBUG){
			Log.d(TAG, "queryIPCVersion("+channel+")");
		}
		String[] info = new String[1];
		// Same out-parameter pattern as queryIPCList, limited to one channel.
		mDvrNet.GetIPCVers(channel, info);
		String json = info[0];
		if(DEBUG){
			Log.d(TAG, "queryIPCVersion() json=" + json);
		}
		List<IPCVersionEntity> l = gson.fromJson(json, new TypeToken<List<IPCVersionEntity>>(){}.getType());
		if(DEBUG){
			Log.d(TAG, "queryIPCVersion() " + l);
			Log.d(TAG, "queryIPCVersion(void)");
		}
		return l;
	}

	@Override
	public int upgradeCP4(int[] taskID) {
		return mDvrNet.SetUpload(32, "", "", 1, taskID);
	}

	@Override
	public String queryCP4Version() {
		String[] version = new String[1];
		// Returns only the element the device wrote, which stays null if the call writes nothing.
		mDvrNet.GetVerByUsed(1, version);
		return version[0];
	}

	@Override
	public void stopOperationTask(int taskID) {
		mDvrNet.StopTask(taskID);		
	}

	@Override
	public ServerState[] queryServerStatus(){
		return mDvrNet.GetCmsConnectStatus();
	}

	@Override
	public String[] queryIOStatusInfo() {
		String[] info = new String[1];
		mDvrNet.GetUpdateIOStatus(info);
		// Unlike the other out-parameter queries, this returns the whole one-element array, so
		// callers read index 0 themselves.
		return info;
	}

	@Override
	public int setOBDSwitch(boolean isopen) {
		// Four upload switches are set to the same value. The results of the first three calls are
		// discarded, and only the OBD result is returned.
		mDvrNet.SetGPSUpload(isopen);
		mDvrNet.SetStateUpload(isopen);
		mDvrNet.SetX6Upload(isopen);
		
		return mDvrNet.SetOBDUpload(isopen);
	}

	@Override
	public int setX6Adjust() {
		// The external adjustment with 0 runs before the main six-axis adjustment. The return
		// value comes from the second call only.
		mDvrNet.AdjustSixAxisWithExtern(0);
		return mDvrNet.AdjustSixAxis();
	}

	@Override
	public int setAudioTesting(int nAU) {
		
		return mDvrNet.SetTalkbackTesting(nAU);
	}
	
	
	@Override
	public int SetControlDevCmd(int nCmdType) {
		
		return mDvrNet.SetControlDevCmd( nCmdType);
	}
	
	@Override
	public int setOilSwitch(boolean isopen){
		// Toggles a single upload-mask value, 128 here. The device result is ignored and 0 is
		// always returned.
		mDvrNet.SetUploadInfoMask(isopen, 128);
		return 0;
	}
	
	@Override
	public int setTemperatureSwitch(boolean isopen){
		// Same pattern as setOilSwitch with mask value 256, and it also always returns 0.
		mDvrNet.SetUploadInfoMask(isopen, 256);
		return 0;
	}
	
	@Override
	public int setIOSwitch(boolean isopen){
		// Same pattern with mask value 4, and it also always returns 0.
		mDvrNet.SetUploadInfoMask(isopen, 4);
		return 0;
	}
	
	
	@Override
	public int exportGpsData(String startTime, String stopTime, boolean isExportAll, int[] taskID) {

		if (DEBUG) {
			Log.d(TAG, "exportGpsData(" + taskID[0] + ")");
		}
		int re = 0;
		if (isExportAll) {
			re = mDvrNet.OnekeyDownload(262144, 1, taskID);
		} else {
			re = mDvrNet.SetDownload(262144, startTime, stopTime, 1, taskID);
		}

		if (DEBUG) {
			Log.d(TAG, "exportGpsData(void) taskId = " + taskID[0]);
		}
		return re;
	}
	
	@Override
	public int exportFence(int[] taskID) {
		String currTime = format.format(new Date());
		// Uses the same full-current-day range as exportParamsConfigFile, with a different type
		// code.
		return mDvrNet.SetDownload(256, currTime+"000000", currTime+"235959", 1, taskID);
	}
	
	@Override
	public int importFence(int[] taskID) {
		return mDvrNet.SetUpload(8, "", "", 1, taskID);
	}

	@Override
	public MainTainInfo mainTainCheckInfo(String startTime, String endTime) {
		// The raw JSON is stored in the app instance before parsing, so it is kept even when
		// parsing fails.
		String yunweiCheckInfo = mDvrNet.GetYunweiCheckInfo(startTime, endTime);
		Log.e("mainTainCheckInfo", yunweiCheckInfo);
		MyApp myApp = MyApp.newInstance();
		myApp.setDevCheckInfoJson(yunweiCheckInfo);
		// Empty or missing check info returns null without parsing. A JSONException also returns
		// null after logging.
		if(!TextUtils.isEmpty(yunweiCheckInfo)) {
			try {
				JSONObject jsonObj = new JSONObject(yunweiCheckInfo);
				return TextUtils.analysisFaultInfo(jsonObj);
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage());
				return null;
			}
		}
		return null;
	}

	@Override
	public int exportMainTainRecord(String path, String startTime, String endTime, int taskID) {
		// This takes a plain int task id and a destination path rather than the taskID array.
		return mDvrNet.StartDownloadDataFile(16, path, startTime, endTime, taskID);
	}

	@Override
	public String getDownloaddataProcess(int taskID) {
		return mDvrNet.GetDownloaddataProcess(taskID);
	}

	@Override
	public int stopDownloadDataFile(int taskID) {
		return 0;
	}

	@Override
	public int sendFileToDevice(int locationType, String path, int taskID) {
		// The first argument is fixed at 0, so only locationType, path and taskID vary per call.
		return mDvrNet.SendFileToDevice(0, locationType, path, taskID);
	}

	@Override
	public String getSendFileProcess(int taskID) {
		return mDvrNet.GetSendFileProcess(taskID);
	}

	@Override
	public int StopSendFileProcess(int taskID) {
		return 0;
	}

	@Override
	public int verifyDeviceInfo() {
		return 0;
	}

	@Override
	public String getHWConfigTableInfo() {
		return mDvrNet.GetHWConfigTableInfo();
	}

	@Override
	public int controlHWConfigTable(int cmdType, String username, String oldPassword, String newPassword) {
		Log.e("controlHWConfigTable", "cmdType=" + cmdType);
		// Passes the username and both passwords straight through, and only cmdType is logged.
		return mDvrNet.ControlHWConfigTable(cmdType, username, oldPassword, newPassword);
	}

	@Override
	public int importHWConfigFile(int[] taskID) {
		int hwconfigImportType = 512;
		// Import uses SetUpload with code 512 and no time range, like the other uploads.
		return mDvrNet.SetUpload(hwconfigImportType, "", "", 1, taskID);
	}

	@Override
	public int exportHWConfigFile(int[] taskID) {
		int hwconfigExportType = 524288;
		// Unlike the other SetDownload calls, this passes 0 as the fourth argument and empty time
		// bounds.
		return mDvrNet.SetDownload(hwconfigExportType, "", "", 0, taskID);
	}

	@Override
	public int exportMainTainFiles(int[] taskID) {
		return 0;
	}

	@Override
	public String exportFileToEasyCheckSdCard(int taskID) {
		return null;
	}

	@Override
	public int getCurrentDeviceUtcTime(int[] time, String[] zone) {
		// The device fills the time and zone arrays, and the returned int is the call status.
		return mDvrNet.GetUTCTime(time, zone);
	}

	@Override
	public String getTempUnit() {
		return mDvrNet.GetTEMPUnit();
	}

}
