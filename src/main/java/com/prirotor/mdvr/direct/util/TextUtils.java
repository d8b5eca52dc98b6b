/*
 * Gathers static helpers for a maintenance app: parsing a device status JSON into MainTainInfo,
 * naming faults, estimating bit rates, building a maintenance record and server addresses, plus
 * small view and time helpers. analysisFaultInfo is the main path: it walks the F fault array, the
 * R record object and the S storage object, and hands each entry to private helpers that fill
 * lists attached to the result. getFaultMapList later turns the parsed fault list into display
 * rows, and depends on each entry's list position matching the fault index that getFaultName
 * understands. getBitRateArray combines a per-resolution bit-rate table with a frame-rate factor
 * through getCurrentBitRate. The class keeps no mutable state.
 */
package com.prirotor.mdvr.direct.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.adapter.ViewHolder;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.entity.ChannelInfo;
import com.prirotor.mdvr.direct.entity.FaultInfo;
import com.prirotor.mdvr.direct.entity.MainTainFault;
import com.prirotor.mdvr.direct.entity.MainTainInfo;
import com.prirotor.mdvr.direct.entity.PassRecord;
import com.prirotor.mdvr.direct.entity.RecordInfo;
import com.prirotor.mdvr.direct.entity.StorageInfo;
import com.prirotor.mdvr.direct.entity.TaskInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; the three constants below are the fault indices that both parsing and
 * display treat as nested lists.
 */
public class TextUtils {
	// Fault indices whose entries hold a list of per-serial-port faults
	private final static int SERINO = 28;
	private final static int SERIMUCH = 29;
	private final static int SERISTAT = 31;


	/**
	 * Integer.valueOf throws NumberFormatException for null or non-numeric text, so callers must
	 * pass digits.
	 */
	public static int string2Int(String mString) {
		return Integer.valueOf(mString);
	}

	public static String int2String(int mNum) {
		return String.valueOf(mNum);
	}

	public static String float2String(float mNum) {
		return String.valueOf(mNum);
	}

	/**
	 * The literal "null" counts as empty because org.json returns "null" from getString and
	 * toString for JSON null values; every parser below relies on this to skip null fields.
	 */
	public static boolean isEmpty(String mString) {
		return mString == null || "".equals(mString) || mString.isEmpty()
				|| "null".equals(mString);
	}

	/**
	 * A null view yields "" rather than throwing; the text is trimmed, so surrounding whitespace
	 * is never returned.
	 */
	public static String getTextString(TextView textView) {
		return textView != null ? textView.getText().toString().trim() : "";
	}

	public static String getStringFromResources(Activity activity, int resourcesId) {
		return activity.getResources().getString(resourcesId);
	}

	public static void showToast(Activity activity, String toastString) {
		Toast toast = Toast.makeText(activity, toastString, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * The argument is in seconds and is multiplied to milliseconds before formatting in the
	 * device's default time zone, e.g. 0 gives the epoch instant as yyyyMMddHHmmss.
	 */
	public static String getEndTime(long currentTimeLen) {
		Date currentTime = new Date(currentTimeLen * 1000);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(currentTime);
	}

	/**
	 * Only currentTimeLen is in seconds; cutTime is subtracted after the conversion, so it is in
	 * milliseconds, e.g. (100, 60000) formats the instant 40000 ms after the epoch.
	 */
	public static String getStartTime(long currentTimeLen, long cutTime) {
		Date date = new Date((currentTimeLen * 1000) - cutTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date);
	}

	public static String getCurrentTime() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

		return dateFormat.format(date);
	}

	/**
	 * Seconds since the epoch, truncated by integer division, as a decimal string.
	 */
	public static String getCurrentTimestamp() {
		return String.valueOf(new Date().getTime() / 1000);
	}

	public static String getCurrentFormatTime() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	public static String getCurrentDateTime() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(date);
	}

	/**
	 * Trims first, so whitespace-only input, or the text "null", counts as empty.
	 */
	public static boolean editIsNotEmpty(EditText editText) {
		return !TextUtils.isEmpty(editText.getText().toString().trim());
	}

	/**
	 * The clauses short-circuit in order, so Camera.getNumberOfCameras, which arrived with
	 * Gingerbread, is only reached on that API level or later; older devices are simply reported
	 * as having a camera.
	 */
	public static boolean isHashCamera(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FRONT)
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
				|| Camera.getNumberOfCameras() > 0;
	}

	/**
	 * Returns null when any JSONException occurs, discarding everything parsed so far, so callers
	 * must check for null. Sections that are absent leave their setter uncalled on the result.
	 */
	public static MainTainInfo analysisFaultInfo(JSONObject jsonObject) {
		MainTainInfo mainTainInfo = new MainTainInfo();
		List<FaultInfo> faultInfos = new ArrayList<FaultInfo>();
		try {
			if (jsonObject.has("F") && !isEmpty(jsonObject.getString("F"))) {
				JSONArray jsonArray = jsonObject.getJSONArray("F");
					// Exactly one FaultInfo is added per array position, including empty ones, so
					// the index of each entry in the list equals its fault index as used by
					// getFaultName and getFaultMapList.
					for (int i = 0; i < jsonArray.length(); i++) {
						if (!isEmpty(jsonArray.get(i).toString())) {
							// These positions hold an array of per-serial-port objects rather than
							// a single object, so they take the nested path.
							if (i == SERINO || i == SERIMUCH || i == SERISTAT) {
								analysisSpecialFault(i, jsonArray, faultInfos);
							} else {
								JSONObject espJson = (JSONObject) jsonArray.get(i);
								getFaultInfo(espJson, faultInfos);
							}
						} else {
							// A placeholder with hashFault false keeps the list aligned with the
							// array positions when a slot is empty or JSON null.
							FaultInfo faultInfo = new FaultInfo();
							faultInfo.setHashFault(false);
							faultInfos.add(faultInfo);
						}
					}
					mainTainInfo.setFaultInfos(faultInfos);
			}

			List<ChannelInfo> channelInfos = new ArrayList<ChannelInfo>();
			if (jsonObject.has("R")) {
				JSONObject rcordObject = jsonObject.getJSONObject("R");
				RecordInfo recordInfo = new RecordInfo();
				if (!isEmpty(rcordObject.toString())) {
					if (rcordObject.has("ONL") && !isEmpty(rcordObject.getString("ONL"))) {
						recordInfo.setBootTime(rcordObject.getInt("ONL"));
					}

					// Channels are parsed before RNO and TS, but the order does not matter, since
					// each writes a separate field of recordInfo.
					getChannelInfo(rcordObject, channelInfos, recordInfo);
					if (rcordObject.has("RNO") && !isEmpty(rcordObject.getString("RNO"))) {
						recordInfo.setChannelNum(rcordObject.getInt("RNO"));
					}

					if (rcordObject.has("TS") && !isEmpty(rcordObject.getString("TS"))) {
						recordInfo.setTs(rcordObject.getInt("TS"));
					}
				}

				mainTainInfo.setRecordInfo(recordInfo);
			}

			// storageInfo and passRecords are created even when S is missing; in that case
			// setStorageInfo is never called.
			StorageInfo storageInfo = new StorageInfo();
			List<PassRecord> passRecords = new ArrayList<PassRecord>();
			if (jsonObject.has("S") && !isEmpty(jsonObject.getString("S"))) {
				JSONObject storageObject = jsonObject.getJSONObject("S");
				if (storageObject.has("SNO") && !isEmpty(storageObject.getString("SNO"))) {
					storageInfo.setStorNum(storageObject.getInt("SNO"));
				}

				if (storageObject.has("SS") && !isEmpty(storageObject.getString("SS"))) {
					JSONArray subStorageArray = storageObject.getJSONArray("SS");
					for (int i = 0; i < subStorageArray.length(); i++) {
						// Empty or null slots in SS are skipped, so the pass-record list can be
						// shorter than the array.
						if (!isEmpty(subStorageArray.get(i).toString())) {
							JSONObject subStorageObject = subStorageArray.getJSONObject(i);
							getStorageInfo(subStorageObject, passRecords, storageInfo);
						}
					}
				}

				mainTainInfo.setStorageInfo(storageInfo);
			}

			if (jsonObject.has("T") && !isEmpty(jsonObject.getString("T"))) {
				mainTainInfo.setMainTainLastTime(jsonObject.getString("T"));
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
			mainTainInfo = null;
		}
		return mainTainInfo;
	}

	/**
	 * Always adds exactly one FaultInfo to faultInfos, because an empty nested array prints as
	 * "[]", which isEmpty does not treat as empty. That entry carries the nested list and is
	 * marked as faulty only when at least one inner object was parsed.
	 */
	private static void analysisSpecialFault(int index, JSONArray jsonArray, List<FaultInfo> faultInfos) throws JSONException {
		List<FaultInfo> espFaultInfos = new ArrayList<FaultInfo>();
		JSONArray mArray = jsonArray.getJSONArray(index);
		if (!isEmpty(mArray.toString())) {
			FaultInfo faultInfo = new FaultInfo();
			for (int j = 0; j < mArray.length(); j++) {
				if (!isEmpty(mArray.get(j).toString())) {
					JSONObject espJson = (JSONObject) mArray.get(j);
					getFaultInfo(espJson, espFaultInfos);
				}
			}
			if (espFaultInfos.size() > 0) {
				faultInfo.setFaultInfosList(espFaultInfos);
				faultInfo.setHashFault(true);
			} else {
				faultInfo.setHashFault(false);
			}
			faultInfos.add(faultInfo);
		}
	}

	/**
	 * Every parsed object is marked as a fault regardless of which fields it held; absent or null
	 * fields are left unset. SW is read as an int, so non-numeric text there throws JSONException
	 * and ends the whole parse.
	 */
	private static void getFaultInfo(JSONObject espJson, List<FaultInfo> espFaultInfos) throws JSONException {
		if (espJson != null) {
			FaultInfo faultInfo = new FaultInfo();
			if (espJson.has("DT") && !isEmpty(espJson.getString("DT"))) {
				faultInfo.setFaultTime(espJson.getString("DT"));
			}

			if (espJson.has("FCM") && !isEmpty(espJson.getString("FCM"))) {
				faultInfo.setFcm(espJson.getString("FCM"));
			}

			if (espJson.has("FFM") && !isEmpty(espJson.getString("FFM"))) {
				faultInfo.setFfm(espJson.getString("FFM"));
			}

			if (espJson.has("SN") && !isEmpty(espJson.getString("SN"))) {
				faultInfo.setSnString(espJson.getString("SN"));
			}

			if (espJson.has("SNAME") && !isEmpty(espJson.getString("SNAME"))) {
				faultInfo.setsName(espJson.getString("SNAME"));
			}

			if (espJson.has("SW") && !isEmpty(espJson.getString("SW"))) {
				faultInfo.setSerialException(espJson.getInt("SW"));
			}
			faultInfo.setHashFault(true);

			espFaultInfos.add(faultInfo);
		}
	}

	/**
	 * Appends one ChannelInfo per call to the shared list and sets that same list on recordInfo
	 * again each time, so after the loop recordInfo holds every channel in array order.
	 */
	private static void getRecordInfo(JSONObject channelObject, List<ChannelInfo> channelInfos, RecordInfo recordInfo) throws JSONException {
		if (channelObject != null) {
			ChannelInfo channelInfo = new ChannelInfo();
			if (channelObject.has("BR") && !isEmpty(channelObject.getString("BR"))) {
				channelInfo.setBitRate(channelObject.getInt("BR"));
			}
			if (channelObject.has("CH") && !isEmpty(channelObject.getString("CH"))) {
				channelInfo.setCurChannel(channelObject.getInt("CH"));
			}
			if (channelObject.has("FR") && !isEmpty(channelObject.getString("FR"))) {
				channelInfo.setFps(channelObject.getInt("FR"));
			}
			if (channelObject.has("RL") && !isEmpty(channelObject.getString("RL"))) {
				channelInfo.setRecordLen(channelObject.getInt("RL"));
			}
			if (channelObject.has("QA") && !isEmpty(channelObject.getString("QA"))) {
				channelInfo.setQuality(channelObject.getInt("QA"));
			}
			if (channelObject.has("RE") && !isEmpty(channelObject.getString("RE"))) {
				channelInfo.setResolution(channelObject.getInt("RE"));
			}

			channelInfos.add(channelInfo);
			recordInfo.setChannelInfos(channelInfos);
		}

	}

	/**
	 * Empty or null CI entries are skipped, so channel positions in the list can differ from those
	 * in the JSON array.
	 */
	private static void getChannelInfo(JSONObject rcordObject, List<ChannelInfo> channelInfos, RecordInfo recordInfo) throws JSONException {
		if (rcordObject.has("CI") && !isEmpty(rcordObject.getString("CI"))) {
			JSONArray channelArray = rcordObject.getJSONArray("CI");
			if (channelArray != null) {
				for (int i = 0; i < channelArray.length(); i++) {
					if (!isEmpty(channelArray.get(i).toString())) {
						JSONObject channelObject = channelArray.getJSONObject(i);
						getRecordInfo(channelObject, channelInfos, recordInfo);
					}
				}
			}
		}
	}

	/**
	 * Like getRecordInfo, this appends to one shared list and reassigns it to storageInfo on every
	 * call.
	 */
	private static void getStorageInfo(JSONObject mSSObject, List<PassRecord> passRecords, StorageInfo storageInfo) throws JSONException {
		PassRecord passRecord = new PassRecord();
		if (mSSObject != null) {
			if (mSSObject.has("HS") && !isEmpty(mSSObject.getString("HS"))) {
				passRecord.setHealthStatus(mSSObject.getInt("HS"));
			}
			if (mSSObject.has("MS") && !isEmpty(mSSObject.getString("MS"))) {
				passRecord.setMemeoryStatus(mSSObject.getInt("MS"));

			}
			if (mSSObject.has("PC") && !isEmpty(mSSObject.getString("PC"))) {
				passRecord.setPowerCount(mSSObject.getInt("PC"));
			}
			if (mSSObject.has("PH") && !isEmpty(mSSObject.getString("PH"))) {
				passRecord.setPowerTime(mSSObject.getInt("PH"));
			}
			if (mSSObject.has("SID") && !isEmpty(mSSObject.getString("SID"))) {
				passRecord.setStorgeId(mSSObject.getString("SID"));
			}
			if (mSSObject.has("SN") && !isEmpty(mSSObject.getString("SN"))) {
				passRecord.setStorgeNum(mSSObject.getString("SN"));
			}
			if (mSSObject.has("ST") && !isEmpty(mSSObject.getString("ST"))) {
				passRecord.setStorgeType(mSSObject.getInt("ST"));
			}

			passRecords.add(passRecord);
			storageInfo.setPassRecords(passRecords);
		}
	}

	/**
	 * Returns {lower, higher} bit rates for the channel's quality and a neighbouring quality.
	 * Example: quality 3 compares qualities 3 and 2; quality 1 (or 0) compares it with 2; quality
	 * 9 stays 9, and both lookups clamp to 8, so the two values are equal.
	 */
	public static Float[] getBitRateArray(ChannelInfo channelInfo, MainTainFault mainTainFault) {
		int quality = channelInfo.getQuality();
		Float[] bitRateArray = new Float[2];
		float bitRate = TextUtils.getCurrentBitRate(channelInfo.getFps(), channelInfo.getResolutionString(channelInfo.getResolution()), quality, mainTainFault.getRecordInfo().getTs());

		if (quality <= 1) {
			quality += 1;
		} else if (quality <= 8) {
			quality -= 1;
		}
		float otherBitRate = TextUtils.getCurrentBitRate(channelInfo.getFps(), channelInfo.getResolutionString(channelInfo.getResolution()), quality, mainTainFault.getRecordInfo().getTs());

		bitRateArray[0] = bitRate < otherBitRate ? bitRate : otherBitRate;
		bitRateArray[1] = bitRate > otherBitRate ? bitRate : otherBitRate;
		return bitRateArray;
	}

	/**
	 * JSONObject.quote escapes and wraps each string field, while the two int fields are written
	 * bare as JSON numbers.
	 */
	public static String getMaintainRecordString(String sdNo, String startTime, String endTime, String userName,
												 String password, String desc, int currentTyp, int upLoadMonaul) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("{");
		sBuilder.append("\"DSNO\":").append(JSONObject.quote(sdNo)).append(",\"");
		sBuilder.append("M_STARTTIME\":").append(JSONObject.quote(startTime)).append(",\"");
		sBuilder.append("M_ENDTIME\":").append(JSONObject.quote(endTime)).append(",\"");
		sBuilder.append("USERNAME\":").append(JSONObject.quote(userName)).append(",\"");
		sBuilder.append("PASSWORD\":").append(JSONObject.quote(password)).append(",\"");
		// "\r\n" is tried first, so a CRLF pair becomes one <br/>; for example "a\r\nb" becomes
		// "a<br/>b".
		String s = desc.replaceAll("\r\n|\r|\n|\n\r", "<br/>");
		sBuilder.append("DESCRIBE\":").append(JSONObject.quote(s)).append(",\"");
		sBuilder.append("CURRENT_TYPE\":").append(currentTyp).append(",\"");
		sBuilder.append("UPLOAD_TYPE\":").append(upLoadMonaul).append("}");
		return sBuilder.toString();
	}

	/**
	 * Reads IP and port from SharedPreferencesUtil on each call and appends them after
	 * Constant.SERVER_START as ip:port; isHash adds the fixed /Saffron path segment.
	 */
	public static String getServerAddress(MyApp myApp, boolean isHash) {
		String mServerIP = SharedPreferencesUtil.getInstance(myApp).getServerIP();
		String mServerPort = SharedPreferencesUtil.getInstance(myApp).getServerPort();
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(Constant.SERVER_START);
		sBuilder.append(mServerIP).append(":");
		sBuilder.append(mServerPort);
		if (isHash) {
			sBuilder.append("/Saffron");
		}
		return sBuilder.toString();
	}

	/**
	 * Builds the same prefix as getServerAddress, then appends Constant.LOGIN_USER_VERIFY after
	 * the optional /Saffron segment.
	 */
	public static String getLoginAddress(MyApp myApp, boolean isHash) {
		String serverIP = SharedPreferencesUtil.getInstance(myApp).getServerIP();
		String serverPort = SharedPreferencesUtil.getInstance(myApp).getServerPort();
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(Constant.SERVER_START);
		sBuilder.append(serverIP).append(":");
		sBuilder.append(serverPort);
		if (isHash) {
			sBuilder.append("/Saffron");
		}
		sBuilder.append(Constant.LOGIN_USER_VERIFY);
		return sBuilder.toString();
	}

	/**
	 * Returns false only when the trimmed description is blank; in that case nothing is written
	 * and the dialog stays open.
	 */
	public static boolean getMainTainRecord(MyApp myApp, EditText descText, int mainTainStatus, int upLoadType, DialogUtil mainTainCompleteUtil) {
		boolean result = true;
		if (TextUtils.isEmpty(descText.getText().toString().trim())) {
			result = false;
		} else {
			String mMainTainRecordString = TextUtils.getMaintainRecordString(myApp.getSerialnum(),
					SharedPreferencesUtil.getInstance(myApp).getStartFormatTime(),
					TextUtils.getCurrentFormatTime(),
					SharedPreferencesUtil.getInstance(myApp).getMainTainStaffName(),
					SharedPreferencesUtil.getInstance(myApp).getMainTainStaffPwd(),
					descText.getText().toString().trim(),
					mainTainStatus, upLoadType);

			// The built string always begins with "{", so this check never skips the write.
			if (!TextUtils.isEmpty(mMainTainRecordString)) {
				FileUtils.stringWriteInFile(mMainTainRecordString, Constant.SAVE_FAULT_FILES_PATH + Constant.MAINTAIN_RECORD_NAME);
			}
			if (mainTainCompleteUtil != null) {
				mainTainCompleteUtil.dismiss();
			}
		}
		return result;
	}

	/**
	 * The span covers the whole text from 0 to its length.
	 */
	public static void setTextUnderLine(TextView textView, String textString){
		SpannableString mSpannableString = new SpannableString(textString);
		mSpannableString.setSpan(new UnderlineSpan(), 0, textString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(mSpannableString);
	}

	/**
	 * Removing pending messages with the same what first means only the latest update for that
	 * code is queued.
	 */
	public static void sendMessage(Handler updateHandler, int what, Object object) {
		updateHandler.removeMessages(what);
		Message message = updateHandler.obtainMessage();
		message.what = what;
		message.obj = object;
		updateHandler.sendMessage(message);
	}

	/**
	 * Maps a fault index from the F array to its string resource; any index outside 0 to 33
	 * returns null.
	 */
	public static String getFaultName(MyApp myApp, int index) {
		String string = null;
		switch (index) {
		case 0:
			string = myApp.getResources().getString(R.string.NOGPS);
			break;
		case 1:
			string = myApp.getResources().getString(R.string.GPSINVA);
			break;
		case 2:
			string = myApp.getResources().getString(R.string.NOEXIST);
			break;
		case 3:
			string = myApp.getResources().getString(R.string.NORECORD);
			break;
		case 4:
			string = myApp.getResources().getString(R.string.PARTERR);
			break;
		case 5:
			string = myApp.getResources().getString(R.string.BADBLOCK);
			break;
		case 6:
			string = myApp.getResources().getString(R.string.NOFORMAT);
			break;
		case 7:
			string = myApp.getResources().getString(R.string.VIDEOLOSS);
			break;
		case 8:
			string = myApp.getResources().getString(R.string.LOWVOL);
			break;
		case 9:
			string = myApp.getResources().getString(R.string.HIGHVOL);
			break;
		case 10:
			string = myApp.getResources().getString(R.string.LOWTEMP);
			break;
		case 11:
			string = myApp.getResources().getString(R.string.HIGHTEMP);
			break;
		case 12:
			string = myApp.getResources().getString(R.string.SDNO);
			break;
		case 13:
			string = myApp.getResources().getString(R.string.SDMUCH);
			break;
		case 14:
			string = myApp.getResources().getString(R.string.HDDNO);
			break;
		case 15:
			string = myApp.getResources().getString(R.string.HDDMUCH);
			break;
		case 16:
			string = myApp.getResources().getString(R.string.DIGINO);
			break;
		case 17:
			string = myApp.getResources().getString(R.string.DIGIMUCH);
			break;
		case 18:
			string = myApp.getResources().getString(R.string.ANALNO);
			break;
		case 19:
			string = myApp.getResources().getString(R.string.ANALMUCH);
			break;
		case 20:
			string = myApp.getResources().getString(R.string.WIRENO);
			break;
		case 21:
			string = myApp.getResources().getString(R.string.WIREMUCH);
			break;
		case 22:
			string = myApp.getResources().getString(R.string.WIFINO);
			break;
		case 23:
			string = myApp.getResources().getString(R.string.WIFIMUCH);
			break;
		case 24:
			string = myApp.getResources().getString(R.string.GPSNO);
			break;
		case 25:
			string = myApp.getResources().getString(R.string.GPSMUCH);
			break;
		case 26:
			string = myApp.getResources().getString(R.string.CP4NO);
			break;
		case 27:
			string = myApp.getResources().getString(R.string.CP4MUCH);
			break;
		case SERINO:
			string = myApp.getResources().getString(R.string.SERINO);
			break;
		case SERIMUCH:
			string = myApp.getResources().getString(R.string.SERIMUCH);
			break;
		case 30:
			string = myApp.getResources().getString(R.string.WRITEERR);
			break;
		case SERISTAT:
			string = myApp.getResources().getString(R.string.SERISTAT);
			break;
		case 32:
			string = myApp.getResources().getString(R.string.SUBMFAULT);
			break;
		case 33:
			string = myApp.getResources().getString(R.string.fault_encryption_chip_fault);
			break;
		}
		return string;
	}

	/**
	 * Returns a multiplier that grows as the frame rate drops. tc 0 covers 1 to 25 fps and tc 1
	 * covers 1 to 30 fps; any other tc or out-of-range rate gives 1.0, e.g. (10, 0) gives 1.3 and
	 * (40, 0) gives 1.0.
	 */
	public static float getConversionFactor(int frameRate, int tc) {
		if (tc == 0) {
			if(frameRate >=1 && frameRate<= 5){
				return 1.4F;
			}else if(frameRate >=6 && frameRate<= 11){
				return 1.3F;
			}else if(frameRate >=12 && frameRate<= 17){
				return 1.2F;
			}else if(frameRate >=18 && frameRate<= 22){
				return 1.1F;
			}else if(frameRate >=23 && frameRate<= 25){
				return 1.0F;
			}
		} else if (tc == 1) {
			if(frameRate >=1 && frameRate<= 6){
				return 1.4F;
			}else if(frameRate >=7 && frameRate<= 14){
				return 1.3F;
			}else if(frameRate >=15 && frameRate<= 21){
				return 1.2F;
			}else if(frameRate >=22 && frameRate<= 27){
				return 1.1F;
			}else if(frameRate >=28 && frameRate<= 30){
				return 1.0F;
			}
		}
		return 1.0F;
	}
	
	/**
	 * Scales the full-rate table value by realFrameRate over 25 (tc 0) or 30 (tc 1). Example: 10
	 * fps, CIF, quality 1, tc 0 gives 10 × 1024 × 1.3 / 25 = 532.48. Any tc other than 0 or 1
	 * returns 0.
	 */
	public static float getCurrentBitRate(int realFrameRate, String resId, int quality, int tc) {
		// The table has qualities 1 to 8; a reported 0 or above 8 takes the nearest of them.
		float fullFrameBitRate = getCurrentBitRate(resId)[Math.max(1, Math.min(quality, 8)) - 1];
		float currenBitRate= 0;
		if(tc == 0){
			currenBitRate= (realFrameRate * fullFrameBitRate * getConversionFactor(realFrameRate,tc))/25;
		}else if(tc == 1){
			currenBitRate= (realFrameRate * fullFrameBitRate * getConversionFactor(realFrameRate,tc))/30;
		}
		return currenBitRate;
	}

	/**
	 * Builds the lookup map on every call; rows pair with resolution names by position, and each
	 * row holds eight values for qualities 1 to 8 in order.
	 */
	public static float[] getCurrentBitRate(String resId) {
		Map<String, float[]> bitRateMap = new HashMap<String, float[]>();
		String[] resolutions = {"CIF","HD1","D1","QCIF","QVGA","VGA","720P","1080P","3MP","5MP","WQCIF","WCIF","WHD1","WD1","960P","Q1080P","SVGA","XGA","4M"};
		float[][] wdBitRates = {
					{1024F,	768F,	640F,	512F,	440F,	350F,	312F,	280F},
					{1536F,	1280F,	1024F,	768F,	640F,	560F,	500F,	450F},
					{2048F,	1536F,	1280F,	1024F,  900F,	800F,	720F,	640F},
					{512F,	448F,	416F,	384F,	352F,	320F,	288F,	256F},
					{512F,	448F,	416F,	384F,	352F,	320F,	288F,	256F},
					{2048F,	1536F,	1280F,	1024F,  900F,	800F,	720F,	640F},
					{6144F,	4800F,	4128F,	3456F,	2784F,	2112F,	1440F,	768F},
					{8192F,	6390F,	5496F,	4602F,	3708F,	2814F,	1920F,	1024F},
					{8192F,	6390F,	5496F,	4602F,	3708F,	2814F,	1920F,	1024F},
					{8192F,	6390F,	5496F,	4602F,	3708F,	2814F,	1920F,	1024F},
					{665.6F,	582.4F,	540.8F,	499.2F,	457.6F,	416F,   374.4F,	332.8F},
					{1331.2F, 998.4F,	832F,	665.6F,  572F,	455F,   405.6F,	364F},
					{1996.8F, 1664F,	1331.2F,998.4F,  832F,	728F,	650F,	585F},
					{2662.4F, 1996.8F,	1664F,	1331.2F, 1170F,	1040F,	936F,	832F},
					{7987.2F, 6240.0F,	5366.4F,4492.8F, 3619.2F,2745.6F,1872F,	998.4F},
					{2048F,	1597.5F,1374F,	1150.5F, 927F,	703.5F,	480F,	256F},
					{2048F,	1536F,	1280F,	1024F,  900F,	800F,	720F,	640F},
					{6144F,	4800F,	4128F,	3456F,	2784F,	2112F,	1440F,	768F},
					{15360F,13312F,	11264F,	9216F,	7680F,	6144F,	4608F,	3072F}
																				};
		for (int i = 0; i < resolutions.length; i++) {
			bitRateMap.put(resolutions[i], wdBitRates[i]);
		}
		float[] bitRates;
		for (int i = 0; i < resolutions.length; i++) {
			// Matching uses contains, but the lookup uses resId itself, so the returned row is the
			// one stored under exactly resId; when no name contains resId, the CIF row is
			// returned.
			if (resolutions[i].contains(resId)) {
				bitRates = bitRateMap.get(resId);
				return bitRates;
			}
		}
		bitRates = bitRateMap.get("CIF");
		return bitRates;
	}
	
	/**
	 * Removes finished tasks from the stored list and writes it back; a null or empty list leaves
	 * storage untouched.
	 */
	public static void removeTask(Context context) {
		List<TaskInfo> taskInfos = SharedPreferencesUtil.getInstance(context).getTaskInfosList();
		if (taskInfos != null) {
			if (taskInfos.size() > 0) {
				for (int i = 0; i < taskInfos.size(); i++) {
					if (taskInfos.get(i).isFinish()) {
						taskInfos.remove(i);
						// Stepping back makes the next iteration re-check index i, which now holds
						// the element that shifted down after the removal.
						i--;
					}
				}
				SharedPreferencesUtil.getInstance(context).putTaskInfosList(taskInfos);
			}
		}
	}

	/**
	 * Updates a row in place without notifying the adapter; positions outside the visible range
	 * are ignored, because the ListView holds only visible children.
	 */
	public static void updateItemView(int position, ListView listView, TaskInfo taskInfo){
		int visibleFirstPosi = listView.getFirstVisiblePosition();
		int visibleLastPosi = listView.getLastVisiblePosition();
		if (position >= visibleFirstPosi && position <= visibleLastPosi) {
			// Child views are indexed from the first visible row, e.g. position 12 with first
			// visible 10 is child 2. The row's tag must be a ViewHolder.
			View view = listView.getChildAt(position - visibleFirstPosi);
			ViewHolder helper = (ViewHolder) view.getTag();
			TextView mUserText = (TextView) helper.getConvertView().findViewById(R.id.tv_login_task_user);
			TextView mTimeText = (TextView) helper.getConvertView().findViewById(R.id.tv_login_task_time);
			TextView mSchText = (TextView) helper.getConvertView().findViewById(R.id.tv_login_task_sch);
			TextView mStateText = (TextView) helper.getConvertView().findViewById(R.id.tv_login_task_state);
			View upLoadView = helper.getConvertView().findViewById(R.id.fl_login_upload);
			mUserText.setText(taskInfo.getUserName());
			mTimeText.setText(taskInfo.getMainTainTime());
			mSchText.setText(taskInfo.getSchedule() + "%");
			// Finished tasks show the state label and hide the upload control; unfinished tasks
			// show the opposite.
			if (taskInfo.isFinish()) {
				mStateText.setVisibility(View.VISIBLE);
				upLoadView.setVisibility(View.GONE);
			} else {
				mStateText.setVisibility(View.GONE);
				upLoadView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Counts the maps whose first entry's value equals num. Each map must hold at least one entry,
	 * because next() on an empty iterator throws NoSuchElementException; entries after the first
	 * are ignored.
	 */
	public static int getCheckNum(int num, List<HashMap<String, Integer>> resultList) {
		int count = 0;
		for (HashMap<String, Integer> mHashMap : resultList) {
			Iterator<Map.Entry<String, Integer>> iter = mHashMap.entrySet().iterator();
			Map.Entry<String, Integer> entry = iter.next();
			int isOk = entry.getValue();
			if (isOk == num) {
				count ++;
			}
		}
		return count;
	}

	/**
	 * Codes 0 to 7 map to their own status strings; any other code falls back to the same string
	 * as 0.
	 */
	public static String getSerialPortStatus(MyApp myApp, int serialType) {
		String string = null;
		switch (serialType) {
			case 0:
				string = myApp.getResources().getString(R.string.tv_operations_maintainance_normal);
				break;
			case 1:
				string = myApp.getResources().getString(R.string.tv_operations_maintainance_disconnect);
				break;
			case 2:
				string = myApp.getResources().getString(R.string.tv_operations_maintainance_Loose);
				break;
			case 3:
				string = myApp.getResources().getString(R.string.tv_operations_maintainance_set_error);
				break;
			case 4:
				string = myApp.getResources().getString(R.string.tv_operations_maintainance_data_error);
				break;
			case 5:
				string = myApp.getResources().getString(R.string.tv_operations_maintainance_not_connected);
				break;
			case 6:
				string = myApp.getResources().getString(R.string.tv_operations_maintainance_not_configured);
				break;
			case 7:
				string = myApp.getResources().getString(R.string.tv_operations_maintainance_connected);
				break;

			default:
				string = myApp.getResources().getString(R.string.tv_operations_maintainance_normal);
				break;
		}
		return string;
	}

	/**
	 * Splits a count of seconds into whole minutes plus the remainder, e.g. 125 gives "2" followed
	 * by the unit string, then " 5s".
	 */
	public static String getCurrentRecordLen(MainActivity mainActivity, int time) {
		return time / 60
				+ mainActivity.getString(R.string.tv_device_verify_record_lens_unit)
				+ " " + time % 60
				+ "s";
	}

	/**
	 * Emits one row only for entries marked as faults, so the output is shorter than the input;
	 * each row's faultName comes from the entry's list position, which analysisFaultInfo keeps
	 * equal to the fault index.
	 */
	public static List<Map<String, String>> getFaultMapList(MyApp myApp, List<FaultInfo> faultInfos) {
		List<Map<String, String>> mapsList = new ArrayList<>();
		for (int index = 0; index < faultInfos.size(); index++) {
			FaultInfo faultInfo = faultInfos.get(index);
			if (faultInfo != null && faultInfo.isHashFault()) {
				Map<String, String> stringsMap = new HashMap<String, String>();
				List<FaultInfo> tmpFaultInfos = faultInfo.getFaultInfosList();
				// A special index with an empty or null nested list still produces a row, named
				// only by its fault name.
				if ((index == SERINO || index == SERIMUCH ||  index == SERISTAT) && tmpFaultInfos != null && tmpFaultInfos.size() > 0) {
					getSpecialFaults(myApp, tmpFaultInfos, index, stringsMap);
				} else {
					stringsMap.put("faultName", TextUtils.getFaultName(myApp, index));
				}

				mapsList.add(stringsMap);
			}
		}
		return mapsList;
	}

	/**
	 * Concatenates every nested entry into one string with no separator between entries. For
	 * SERISTAT each entry adds the fault name, ":", the port name and its status text; for the
	 * other two indices each entry adds the port name, then the fault name and a space.
	 */
	private static void getSpecialFaults(MyApp myApp, List<FaultInfo> tmpFaultInfos, int index, Map<String, String> stringsMap) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < tmpFaultInfos.size(); i ++) {
			FaultInfo faultInfo = tmpFaultInfos.get(i);
			if (faultInfo != null) {
				if (index == SERISTAT) {
					sBuilder.append(TextUtils.getFaultName(myApp, index) + ":");
					sBuilder.append(faultInfo.getsName());
					sBuilder.append(getSerialPortStatus(myApp, faultInfo.getSerialException()));
				} else {
					sBuilder.append(faultInfo.getsName());
					sBuilder.append(TextUtils.getFaultName(myApp, index) + " ");
				}

			}
		}
		stringsMap.put("faultName", sBuilder.toString());
	}

}
