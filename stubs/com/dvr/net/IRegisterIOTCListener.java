package com.dvr.net;

import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;

/**
 * Stand-in for the recorder SDK: events the recorder pushes to the listeners registered on a
 * DvrNet. They arrive on a background thread. The return value is ignored.
 */
public interface IRegisterIOTCListener {

    /** Progress of a task: its id, 0..100 and its code (0 while running or done). */
    int receiveEventStatusInfo(int taskId, int progress, int errorCode);

    /** A live channel could not start: 28 empty channel, 82 no device. */
    int receiveSessionInfo(int channel, int resultCode, String message);

    /** Connection state: 2 connected again, 3 disconnected, 4 connecting. */
    int receiveHearbeatInfo(int status);

    int receivePlaybackInfo(String name, int errorCode, String message);

    int receiveFrameData(int channel, int streamType, int frameCount, int byteUsed, int size, long utcTime);

    /** A named JSON push: SENDRECORDSTATUS, DEVFAULTUPLOAD, DEVINFOCHANGEUPLOAD. */
    int receiveParameter(String name, String json);

    int receiveTransData(byte[] data, int length);

    int receiveIOStatusInfo(IOInfo[] ios, AccInfo acc, PluseInfo pluse);

    int receiveOBDInfo(OBDInfo obd);

    int receiveGPSInfo(SimpleGPSInfo gps);

    int receiveAccelerateInfo(AccelInfo accel);

    int receivePBInfo(PBInfo pb);

    int receiveX6Info(X6Info x6);

    int receivePunchCardInfo(PunchCardInfo punchCard);

    int receiveSensorInfo(SensorInfo sensor);

    int receiveStateInfo(StateInfo state);

    int receiveChnConfigInfo(int channel, String[] config);

    int receiveProxyMsgData(byte[] data, int length);

    /** Device state JSON: S (voltage, temperature, speed), OS (oil sensors), TH (temperature sensors). */
    int receiveUploadInfo(String json);

    int receiveBlackBoxAccelFrame(int id, BlackBoxAccelFrame[] frames);

    int receiveBlackBoxAlarmFrame(int id, BlackBoxAlarmFrame[] frames);

    int receiveBlackBoxGpsFrame(int id, BlackBoxGpsFrame[] frames);

    int receiveBlackBoxStateFrame(int id, BlackBoxStateFrame[] frames);

    /** End of a task: {"SSRC": task id, "ERRORCODE": code}. */
    int receiveMediaTaskStop(String json);
}
