/*
 * Shared constants for the app: upload states, server and FTP settings, storage folders built
 * under the external storage root, command-result values, playback, stream and storage ids, intent
 * and preference keys, and export file names. A few fields are non-final statics
 * (GETCURRENTLONGTIME, colors, LOCAL_PATH_ADDRESS, QUALITY, CURRENT_CHANNEL), so any class that
 * writes them changes the value every other reader sees. The one method, getSecond2Timestamp,
 * turns a second count into an hours, minutes and seconds string with a caller-chosen separator.
 */
package com.prirotor.mdvr.direct.common;

import android.graphics.Color;
import android.os.Environment;

import com.ralvebex.mdvr.direct.R;

import java.io.File;

public class Constant {

    /** 数据上传到服务器的状态 **/
    public static final int UPLOADING = 0;
    /**
     * The two upload states differ only by value, 0 while uploading and 1 once finished.
     */
    public static final int FINISH = 1;

    public static final int NOT_EXIST_FIELD = -1;
    /**
     * Not final and never set here, so it reads 0 until some other code assigns it, and every
     * class shares that one value.
     */
    public static long GETCURRENTLONGTIME;
    public static final long LIMIT_TIME = 1200L;//不能超出长度

    /**
     * Holds color resource ids, not color values, so each entry has to be resolved through the app
     * resources before it can be drawn. The array is not final and its elements can be changed.
     */
    public static int[] colors = {
            R.color.blue_dark, R.color.blue_light,
            R.color.red_dark, R.color.red_light,
            R.color.green_dark, R.color.green_light,
            R.color.orange_dark, R.color.orange_light,
            R.color.purple_dark, R.color.purple_light,};

    public static final boolean isOpen = false;//测试模式

    public static final boolean IS_DEBUG = true;
    public static final String VERIFY_NETWORK = "http://www.vendor.example/";//外网测试服务器
	/**
	 * SERVER_START ends with "//" and the two paths below start with "/", so joining the prefix, a
	 * host and one path gives a full URL.
	 */
	public static final String SERVER_START = "http://";
	public static final String LOGIN_USER_VERIFY = "/RegisterLogin.do";
    public static final String REPAIRRECORD_ADDRESS = "/RepairRecord.do";
	
	// 服务器固定的FTP IP及端口
	public static final String FTP_SERVER_IP = "192.168.151.43";
	/**
	 * Port paired with FTP_SERVER_IP for the FTP connection.
	 */
	public static final int FTP_SERVER_PORT = 25000;

	// release
	public static final String FTP_LOGIN_USER = "ftp_user";
	public static final String FTP_LOGIN_PWD = "YOUR_FTP_PASSWORD";
	/**
	 * Starts and ends with "/", so a file name can be appended directly.
	 */
	public static final String FTP_SERVER_FILE_PATH = "/RepairRecord/";
	
	
	public static final String LOGIN_TSE = "TSE";



    /** 根目录 */
    public final static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    //正式
    public final static String SDCARD_ROOT_PATH = ROOT_PATH + File.separator;
    /***用于保存抓拍视频的目录 私有格式*/
    public  static final String VIDEO_DIR = ROOT_PATH+"/wcms4/prirotor/video";

    /**  用于保存抓拍图片的目录 私有格式 */
    public static final String IMAGE_DIR = ROOT_PATH+"/wcms4/prirotor/image";
	
    /** 用于保存截屏的文件夹名称 */
	public static final String SAVE_FILES_PATH = ROOT_PATH + "/Operations/";
    /**
     * SAVE_FILES_PATH ends with "/", so the subfolder names here are appended without a separator.
     * The export and fault paths point to that same base folder.
     */
    public static final String SAVE_PICTURE_FILES_PATH = SAVE_FILES_PATH + "Camera_Screenshot/";
    public static final String SAVE_SNOPSHOT_FILES_PATH = SAVE_FILES_PATH + "CH_Capture/";
    public static final String SAVE_EXPORT_RACORD_PATH = SAVE_FILES_PATH;
    public static final String SAVE_FAULT_FILES_PATH = SAVE_FILES_PATH;

    /** 用于保存抓拍图片的文件夹名称 */
    public static final String SAVE_LAST_FILES_PATH = ROOT_PATH + "/MaintainLogFile/";
    /**
     * Neither of these two values ends with a separator, so a file name must be joined to them
     * with one.
     */
    public static final String CH_CAPTURE = SAVE_LAST_FILES_PATH + "CH_Capture";
    public static final String CAMERA_SCREENSHOT = SAVE_LAST_FILES_PATH + "/Camera_Screenshot";
    /** 维修记录导出路径 **/
    public static  String LOCAL_PATH_ADDRESS = "MaintainLogFile";

    /**
     * 执行命令的结果：未执行
     */
    public final static int NO_RESULT = 9999;

    /**
     * 执行命令的结果：成功
     */
    public final static int EXECUTE_SUCCESS = Color.GREEN;

    /**
     * 执行命令的结果：失败
     */
    public final static int EXECUTE_FAILED = Color.RED;

    public static final int EXCEPTION_CODE = 202;

    /**
     * Status codes compared against server replies. SUCCESS_OTHER_CODE is a second value that also
     * counts as success.
     */
    public static final int SUCCESS_CODE = 200;
    
    public static final int SUCCESS_OTHER_CODE = 206;

    /**
     * 没有任务在执行
     */
    public static final int NO_TASK = -1;

	/**
	 * Mutable and shared, with a starting value of 100.
	 */
	public static int QUALITY = 100;
	
    /**
     * 截屏时的当前通道，默认为第一个通道
     */
	public static int CURRENT_CHANNEL = 1;

    /**
     * 不支持时移:当快进到超过当前时间时，会弹出确认对话框 支持时移:时移模式下快进到直播时会弹出确认对话框
     */
	public static final int NO_SUPPORT_TIME_SHIFT = 0;

    /**
     * 支持时移:基本不需要弹出任何对话框
     */
	public static final int SUPPORT_TIME_SHIFT = 1;

    /** 回放 */
    public static final int PLAYBACK_MOVE_PERIOD = 5;
    /**
     * Progress value that marks playback as complete.
     */
    public static final int COMPLETE_PROGRESS = 100;

	// 准备状态
	public static final int DEFAUTL_STATUS = 0;
	// 正在播放状态
	public static final int BEING_STATUS = 1;
	// 播放完成状态
	public static final int COMPLETE_STATUS = 2;

    /** 音视频码流类型（主码流 、子码流） */
    public static final int MAIN_STREAM = 1;
    /**
     * The codes do not follow the declaration order: the sub stream is 0, the main stream 1 and
     * the phone stream 2.
     */
    public static final int SUB_STREAM = 0;
    public static final int PHONE_STREAM = 2;


    /** 存储区域:主存、子存 */
    public static final int MAIN_STORAGE = 0;
    public static final int SUB_STORAGE = 1;


    /*******设备主窗口广播相关常量*********/
	public static final String CHANNEL = "channel";
	public static final String LEVEL = "level";
	public static final String DEVCLASS = "devclass";
	
	/** SharedPreferences */
	public static final String SERIALNUM = "serialnum";
	public static final String ESSID = "essid";
	public static final String PASSWORD = "password";
	public static final String VIDEO_CONTROL_ACTION = "video.control";
	
	/*************sharepreferences**************/
	public static final String USER_SHARE = "userInfo";
	public static final String USER_NAME  = "userName";
    /**<<<<<<<<<<<<< DeviceActivity >>>>>>>>>>>>>>>>>>>>>>> */
    public static final String DEVICE_SUB_TYPE = "stype";
    public static final String DEVICE_MAIN_TYPE = "mtype";
    public static final String DEVICE_MODEL = "type";//VJ 车款
    /**
     * Same string as SERIALNUM, so both keys refer to the same entry wherever they are used
     * together.
     */
    public static final String DEVICE_SERIALNUM = "serialnum"; //M2M
	
	/** 设备的IP */
	public static final String DEVICE_IP = "deviceIp";
	
	/** 设备的端口 */
	public static final String DEVICE_PORT = "devicePort";
	
	public static final String KEEP_SATE = "keepSate";
	
	/** 播放URL参数支付符号 **/
	public static final String PARAM_BIT_CHANNEL = "channelBit";
	public static final String PARAM_PLAY_STATE = "playState";
	public static final String PARAM_CURRENT_CHANNEL = "currentChannel";
	public static final String PARAM_STREAM_TYPE = "streamType";
	public static final String PARAM_START_TIME = "startTime";
	public static final String PARAM_END_TIME = "endTime";
	public static final String PARAM_VOICE_STATUS = "voiceStatus";
	public static final String PARAM_IS_STOP = "isStop";
	public static final String PARAM_PAUSE = "pause";

	/** Service action 完成 */
	public static final String ACTION_EXIT = "com.prirotor.mdvr.direct.exit";
	/**
	 * Both actions share the package-style prefix, which keeps them apart from other broadcasts.
	 */
	public static final String ACTION_RECONECT_WIFI = "com.prirotor.mdvr.direct.reconnect.wifi";

	/** 获取设备故障码专用 **/
	public static final String AUDIOCHANNEL = "ACHN";

	/** RecordFragmentActivity **/
	public static final String PARAM_START_TIME_ARRAY = "startTimeArray";
	/**
	 * Array counterparts of the single-value playback keys above.
	 */
	public static final String PARAM_IS_STOP_ARRAY = "isStopArray";
	public static final String PARAM_PAUSE_ARRAY = "pauseArray";
	public static final String PARAM_VOICE_STATUS_ARRAY = "voiceStatusArray";

	/** 获取当前故障码命名 **/
	public static final String CURRENTFAULTNAME = "Current_Fault.txt";
	
	/** 设备故障代码导出 **/
	public static final String OPERATION_RECORD_NAME = "Operate_Record.txt";
	
	/** 上次配置故障码的导出 **/
	public static final String PREVIOUSFAULTNAME = "Previous_Fault.txt";
	
	/** 维修记录导出 **/
	public static final String MAINTAIN_RECORD_NAME = "Maintain_Record.txt";
	
	/** 拍照广播处理标识 **/
	public static final String TAKE_PICTURE_HEAD = "CAM_";
	
	/** 拍照、图片等 **/
	public static final int TAKE_PICTURE_IMG = 0;
	/**
	 * Tells a taken picture (0) apart from a capture (1).
	 */
	public static final int CAPTURE_PICTURE = 1;


    /**
     * <p>将秒数转换为 时:分:秒 格式的字符串，24 时记为 00
     * @param second
     * @param separator
     * @return String
     */
    public static String getSecond2Timestamp(float second, String separator){
        // Math.round gives an int, and the three parts are split from it. For example, 3725.6
        // rounds to 3726, giving 6 seconds, 2 minutes and 1 hour. Negative input gives negative
        // parts.
        int _s  = Math.round(second) % 60;
        int _mm = (Math.round(second) / 60) % 60;
        int _h  = (Math.round(second) / 60) / 60;
        // Only exactly 24 hours wraps to 0. With 86400 the result is "00:00:00", while 90000 still
        // gives 25 hours.
        if(_h == 24){

            _h = 0;
        }
        // "%02d" pads each part to two digits, so 6 becomes "06". Hours above 99 print in full.
        String mSecond   = String.format("%02d", _s);
        String mMinutes  = String.format("%02d", _mm);
        String mHours    = String.format("%02d", _h);

        // With ":" as the separator, 3725.6 gives "01:02:06".
        StringBuilder sb = new StringBuilder();
        sb.append(mHours);
        sb.append(separator);
        sb.append(mMinutes);
        sb.append(separator);
        sb.append(mSecond);
        return sb.toString();
    }


}
