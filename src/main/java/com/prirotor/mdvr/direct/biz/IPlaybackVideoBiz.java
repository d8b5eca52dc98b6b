package com.prirotor.mdvr.direct.biz;

import com.dvr.avstream.AudioTrackInterface;
import com.dvr.net.MultiplaybackInterface;
import com.garritix.timeline.ExportDataType;
import com.garritix.video.view.IBaseBiz;

import java.util.Map;

/**
 * 包含录像回放功能的接口。
 */
public interface IPlaybackVideoBiz extends IBaseBiz {

    /**
     * 打开音频
     */
    void openVoice();

    /**
     * 写音频数据
     * @param buffer 音频数据区域
     * @param size 音频数据区域长度
     */
    void writeVoiceData(byte[] buffer, int size);

    /**
     * 关闭音频
     */
    void closeVoice();

    /**
     * 是否正在播放音频
     * @return false 否，true 是
     */
    boolean isPlayVoice();

    /**
     * 回放指定通道流类型的视频，并对视频流进行渲染。
     *
     * @param playInterface 回放资源回调接口
     * @param audioInterface 音频数据回调接口
     * @param channel 通道标识（0,1,2,3,4...）
     * @param streamType 码流类型
     * @param startTime 视频的开始时间
     * @param endTime 视频的结束时间
     * @param sampleRateInHz 音频采样率
     */
    void play(MultiplaybackInterface playInterface, AudioTrackInterface audioInterface,
            int channel, int streamType, String startTime,
            String endTime, int sampleRateInHz);

    /**
     * 停止视频。
     */
    void stop();

    /**
     * 获取当前播放速度倍数。
     */
    int getPlaySpeed();
    /**
     * 快速播放。
     */
    void fastForward();

    /**
     * 减缓播放。
     */
    void slowPlay();

    /**
     * 进行下一帧播放。
     */
    void framePlay();

    /**
     * 定位播放。
     * @param date 视频日期
     */
    int seek(String date);

    /**
     * 设置播放停顿。
     * @param pause true 停顿，false 继续
     */
    void pause(boolean pause);

    /**
     * 是否停顿。
     */
    boolean isPauseVideo();

    /**
     * 查询有录像的日期与通道列表信息。
     * @param year 年
     * @param month 月
     * @param channel 通道标识（0,1,2,3,4...）
     * @param streamType 码流类型
     */
    Map<Integer, int[]> queryByMonth(int year, int month, int channel, int streamType);



    /**
     * 备份录像文件。
     * @param channelBit 通道掩码
     * @param  streamtype 码流类型
     * @param  startTime 开始时间点
     * @param  endTime 结束时间点
     * @param  taskId 任务标示
     * @param isExportVideo 导出数据类型
     */
    int backup(int channelBit, int streamtype, String startTime,String endTime,int[] taskId,ExportDataType isExportVideo);

    /**
     * 取消录像文件备份。
     * @param taskId 任务标示
     */
    int cancelBackup(int taskId);

    /**
     * 解锁录像文件。
     * @param channelBit 通道掩码
     * @param  streamtype 码流类型
     * @param  startTime 开始时间点
     * @param  endTime 结束时间点
     */
    int unlock(int channelBit, int streamtype, String startTime,String endTime);


    //设备导出黑匣子文件
    int exportBlackBoxFile(int[] taskId, String startTime, String endTime);

}
