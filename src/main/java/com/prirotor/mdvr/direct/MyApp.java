/*
 * Holds process-wide session and device state: login credentials, address, channel, Wi-Fi details,
 * device types, status objects and maintenance data, each in a plain field with a getter and
 * setter. onCreate stores the instance in a static field so newInstance can hand it out without a
 * Context. It also installs the crash handler and starts PreLoadX5Service. No field is persisted,
 * so each new process starts with Java defaults (null, 0, false), except the upgrade task id,
 * which starts at NO_TASK.
 */
package com.prirotor.mdvr.direct;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.garritix.video.view.MyDvrNet;
import com.garritix.video.view.RecordStatusEntity;
import com.prirotor.mdvr.direct.entity.DevOpsEntity;
import com.prirotor.mdvr.direct.entity.DeviceStatus;
import com.prirotor.mdvr.direct.entity.MainTainFault;
import com.prirotor.mdvr.direct.entity.MainTainInfo;
import com.prirotor.mdvr.direct.util.CrashHandler;
import com.tencent.smtt.sdk.QbSdk;

public class MyApp extends Application {

	public static final boolean isDump = false;//是否开启日志
	/**
	 * Sentinel for "no upgrade task": mCP4UpgradeTaskId starts at this value, so
	 * getCP4UpgradeTaskId returns -1 until setCP4UpgradeTaskId runs.
	 */
	public static int NO_TASK = -1;

    /**
     * Static, so one value is shared by every reader in the process, and it starts as true each
     * time the process starts.
     */
    public static boolean isScanST = true;
	
	/**
	 * Set in onCreate; until then newInstance returns null.
	 */
	private static MyApp me;
	private String userName;
	private String password;
	
	private String ip;
	
	private int port;
	
	private int devClass;
	
	private int channel;
	
	private String essid;
	private int auth;
	private String deviceModel;
	private String capabilities;
	private String wifipassword;

	private int mCP4UpgradeTaskId=NO_TASK;
	
	private RecordStatusEntity recordStatusEntity;

	private int loginTse;	//logintse
	
	private int mDeviceMainType;
	private int mDeviceSubType;
	private DeviceStatus deviceStatus;
	private DevOpsEntity mDevOpsEntity;
	private String mDevVerifyJsonString;// 车辆认证 数据详情（结果封装在JSON里）
	private String mDevCheckInfoJson;// 车辆检测 信息
	private String serialnum;

	private MainTainFault mainTainFault;
	private MainTainInfo mainTainInfo;
	private int mainTainanceType;
	private boolean isVerifySuccess;
	/**
	 * Kept on the Application, so the same object stays reachable for as long as the process
	 * lives, across activities.
	 */
	private MyDvrNet mDvrNet;
	private CrashHandler crashHandler;
	/**
	 * Starts false; setFirstLogin is the only writer in this class.
	 */
	private boolean isFirstLogin=false;
	/**
	 * 获得全局MyApp
	 * */
	public static MyApp newInstance(){
		return me;
	}
	
	@Override
	public void onCreate() {		
		super.onCreate();
		// Assigned first, so anything started below can already find the instance through
		// newInstance.
		me = this;
        crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
		
		Intent startServiceintent = new Intent(this,PreLoadX5Service.class);
		// Started once per process, when the application is created, not once per activity.
		startService(startServiceintent);
	}
	
	/**
	 * Builds one callback that only logs whether the X5 view loaded, and passes that same callback
	 * to both initX5Environment and preInit.
	 */
	private void initX5() {
		
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			//x5内核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
			@Override
			public void onViewInitFinished(boolean arg0) {
				Log.d("app", " onViewInitFinished is " + arg0);

			}
			//x5内核初始化完成的回调
			@Override
			public void onCoreInitFinished() {

			}

		};
		//x5内核初始化接口
		QbSdk.initX5Environment(getApplicationContext(), cb);
	
		QbSdk.preInit(this.getApplicationContext(), cb);
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getDevClass() {
		return devClass;
	}
	public void setDevClass(int devClass) {
		this.devClass = devClass;
	}
	/**
	 * IPCSwitchActivity reads this once in its onCreate to pick the channel it shows, so set it
	 * before that screen starts.
	 */
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	
	public String getEssid() {
		return essid;
	}

	public void setEssid(String essid) {
		this.essid = essid;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}
	
	public boolean isAdmin(){
		
		// Only auth values 1 and 2 count as admin. The default 0, or any other value such as 3,
		// returns false.
		return this.auth == 1 || this.auth == 2;	
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	public String getWifipassword() {
		return wifipassword;
	}

	public void setWifipassword(String wifipassword) {
		this.wifipassword = wifipassword;
	}
	
	public void setDeviceMainType(int _main_type){
		
		this.mDeviceMainType=_main_type;				
	}

	public int getDeviceMainType(){
		
		return this.mDeviceMainType;		
	}

	public void setDeviceSubType(int _sub_type){
		
		this.mDeviceSubType=_sub_type;				
	}
	
	public int getDeviceSubType(){
		
		return this.mDeviceSubType;
	}
	
	public void setCP4UpgradeTaskId(int _task_id){
		
		
		// Overwrites any earlier id; passing NO_TASK marks that no task is pending again.
		this.mCP4UpgradeTaskId=_task_id;
		
	}
	
	public int getCP4UpgradeTaskId(){
		
		return this.mCP4UpgradeTaskId;
	}

	public RecordStatusEntity getRecordStatusEntity() {
		return recordStatusEntity;
	}

	public void setRecordStatusEntity(RecordStatusEntity recordStatusEntity) {
		this.recordStatusEntity = recordStatusEntity;
	}

	public DevOpsEntity getmDevOpsEntity() {
		return mDevOpsEntity;
	}

	public void setmDevOpsEntity(DevOpsEntity mDevOpsEntity) {
		this.mDevOpsEntity = mDevOpsEntity;
	}

	public DeviceStatus getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(DeviceStatus deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public int getLoginTse() {
		return loginTse;
	}

	public void setLoginTse(int loginTse) {
		this.loginTse = loginTse;
	}

	public String getDevVerifyJsonString() {
		return mDevVerifyJsonString;
	}

	public void setDevVerifyJsonString(String mDevVerifyJsonString) {
		this.mDevVerifyJsonString = mDevVerifyJsonString;
	}

	public String getDevCheckInfoJson() {
		return mDevCheckInfoJson;
	}

	public void setDevCheckInfoJson(String mDevCheckInfoJson) {
		this.mDevCheckInfoJson = mDevCheckInfoJson;
	}

	public String getSerialnum() {
		return serialnum;
	}

	public void setSerialnum(String serialnum) {
		this.serialnum = serialnum;
	}

	public MainTainFault getMainTainFault() {
		return mainTainFault;
	}

	public void setMainTainFault(MainTainFault mainTainFault) {
		this.mainTainFault = mainTainFault;
	}

	public MainTainInfo getMainTainInfo() {
		return mainTainInfo;
	}

	public void setMainTainInfo(MainTainInfo mainTainInfo) {
		this.mainTainInfo = mainTainInfo;
	}

	public boolean isVerifySuccess() {
		return isVerifySuccess;
	}

	public void setVerifySuccess(boolean isVerifySuccess) {
		this.isVerifySuccess = isVerifySuccess;
	}

	public int getMainTainanceType() {
		return mainTainanceType;
	}

	public void setMainTainanceType(int mainTainanceType) {
		this.mainTainanceType = mainTainanceType;
	}

	public MyDvrNet getmDvrNet() {
		return mDvrNet;
	}

	public void setmDvrNet(MyDvrNet mDvrNet) {
		this.mDvrNet = mDvrNet;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

}
