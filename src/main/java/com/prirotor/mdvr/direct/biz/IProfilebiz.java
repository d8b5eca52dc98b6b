package com.prirotor.mdvr.direct.biz;

import com.dvr.net.ServerState;
import com.garritix.video.view.IBaseBiz;
import com.prirotor.mdvr.direct.entity.DevOpsEntity;
import com.prirotor.mdvr.direct.entity.DeviceVersionInfoEntity;
import com.prirotor.mdvr.direct.entity.IPCVersionEntity;
import com.prirotor.mdvr.direct.entity.MainTainInfo;
import com.prirotor.mdvr.direct.entity.RedEVEntity;
import com.prirotor.mdvr.direct.entity.StorageInfoEntity;
import com.prirotor.mdvr.direct.entity.V5FaultReportEntity;

import java.util.List;

/**
 * 设备日志的接口
 */
public interface IProfilebiz extends IBaseBiz {

    /**
     * 校验设备信息
     */
    int verifyDeviceInfo();

    /**
     * X6 调整
     */
    int setX6Adjust();

    /**
     * 获取当前设备时间
     */
    int getCurrentDeviceUtcTime(int[] utc, String[] date);

    /**
     * 查询 ipc 版本号列表
     */
    List<IPCVersionEntity> queryIPCVersion(int channel);

    /**
     * IO 开关控制
     */
    int setIOSwitch(boolean flag);

    /**
     * 音频测试
     */
    int setAudioTesting(int iTime);

    /**
     * 设备控制命令
     */
    int SetControlDevCmd(int cmd);

    /**
     * 查询设备运维信息
     */
    DevOpsEntity queryDevOps();

    /**
     * 查询存储信息
     */
    StorageInfoEntity queryStorageInfo();

    /**
     * 服务器连接状态信息详情。
     */
    ServerState[] queryServerStatus();

    /**
     * 保养检查信息
     */
    MainTainInfo mainTainCheckInfo(String startTime,String endTime);

    /**
     * 查询设备版本信息。
     */
    DeviceVersionInfoEntity queryVersionInfo();

    /**
     * 查询设备的故障上报信息。
     */
    V5FaultReportEntity queryFaultReport();

    /**
     * 查询设备的历史故障上报信息。
     */
    V5FaultReportEntity queryHistoryFaultReport();

    /**
     * 查询CP4版本信息。
     */
    String queryCP4Version();

    /**
     * Takes the task id by value, whereas the calls that start tasks take it as an int array.
     */
    void stopOperationTask(int taskId);

    /**
     * 导出image数据。
     *
     * @param taskId task id
     * @param starttime 开始时间
     * @param endtime 结束时间
     */
    int exportImage(int[] taskId, boolean isExportAll, String starttime, String endtime);

    /**
     * 导出打印数据。
     *
     * @param taskId task id
     * @param starttime 开始时间
     * @param endtime 结束时间
     */
    int exportPrintData(int[] taskId, boolean isExportAll, String starttime, String endtime);

    int exportParamsConfigFile(int[] taskId);

    int importParamsConfigFile(int[] taskId);

    /**
     * 格式盘。
     */
    int formatting(int diskId, int opt);

    /**
     * 导出保养数据。
     *
     * @param path 保存路径
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    int exportMainTainRecord(String path, String startTime, String endTime,int taskId);

    /**
     * 导出硬件配置文件（出车前检测向导导出所有硬件配置文件）。
     */
    int exportHWConfigFile(int[] taskId);

    /**
     * 导入硬件配置文件（出车前检测向导导入所有硬件配置文件）。
     */
    int importHWConfigFile(int[] taskId);

    /**
     * 所有配置文件传到客户端。
     * @return file path
     */
    String exportFileToEasyCheckSdCard(int diskId);

    /**
     * 查询 CP4 升级版本文件信息。
     */
    DeviceVersionInfoEntity queryUpgradeFileVersion();

    /**
     * CP4升级。
     */
    int upgradeCP4(int[] taskId);

    /**
     * IP Camera 升级。
     */
    int upgradeIPC(int channel, int[] taskId);

    int upgradeVersion(int[] taskId);

    /**
     * These four exports share one parameter order: task id array, export-all flag, start date,
     * end date.
     */
    int exportAllDialLog(int[] taskId, boolean isExportAll, String startDate, String endDate);

    int exportAllUserLog(int[] taskId, boolean isExportAll, String startDate, String endDate);

    int exportAllAlarmLog(int[] taskId, boolean isExportAll, String startDate, String endDate);

    int exportGreenDriver(int[] taskId, boolean isExportAll, String startDate, String endDate);

    int importFence(int[] taskId);
    int exportFence(int[] taskId);
    int exportMainTainFiles(int[] taskId);

    //端口控制
    int setTemperatureSwitch(boolean flag);
    /**
     * Each port switch takes a single on/off flag and returns an int result.
     */
    int setOilSwitch(boolean flag);
    int setOBDSwitch(boolean flag);

    /**
     * The parameter order differs from the other exports: dates first, then the export-all flag,
     * with the task id array last.
     */
    int exportGpsData(String startDate, String endDate,boolean isExportAll, int[] taskId);

    /**
     * Progress of a running download comes back as a String, looked up by the int task id.
     */
    String getDownloaddataProcess(int taskId);

    int stopDownloadDataFile(int taskId);

    /**
     * Sending takes the int task id directly rather than an array.
     */
    int sendFileToDevice(int locationType, String path, int taskId);

    String getSendFileProcess(int taskId);

    int StopSendFileProcess(int taskId);

    int controlHWConfigTable(int cmdType, String username, String oldPassword, String newPassword);

    /**
     * Unlike the IPlaybackVideoBiz variant, this one adds an export-all flag, a black-box type mask
     * and a flag that picks that mask over the default one.
     */
    int exportBlackBoxFile(int[] taskId, boolean isExportAll, int blackBoxTypeMask, String startTime, String endTime, boolean isOptionsExport);

    String getHWConfigTableInfo();

    List<RedEVEntity> queryIPCList();

    int restoreSetting();

    /**
     * 获取Io口状态信息
     */
    public String[] queryIOStatusInfo();
    public String getTempUnit();
}
