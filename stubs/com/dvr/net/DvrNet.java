package com.dvr.net;

import com.dvr.avstream.AVStream;
import com.dvr.avstream.AudioTrackInterface;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static com.dvr.net.Recorder.map;

/**
 * Stand-in for the recorder SDK: the connection to the recorder. There is no network behind it:
 * it talks to the plain in-memory recorder {@link Recorder#instance}, answers each query from that
 * state in the JSON form the app reads, and keeps what is set. Transfers, live view and playback
 * run on background threads and report to the registered IRegisterIOTCListeners.
 * <p>
 * Tasks: a call taking an int[] hands out a new task id in it (a call taking a plain int uses
 * that id). Exports report receiveEventStatusInfo(id, 20..80, 0) per step and (id, 100, 0) at the
 * end; imports into the recorder and the hardware table export report only their end, (id, 100,
 * 88). The data file transfers are polled instead (Get...Process). Every task ends with
 * receiveMediaTaskStop({"SSRC": id, "ERRORCODE": code}); StopTask ends one with code 13.
 */
public class DvrNet {

    private static final Gson GSON = new Gson();
    private static final int W = 64, H = 48;
    /** RGB565 colour of each channel's picture. */
    private static final int[] COLORS = {0xF800, 0x07E0, 0x001F, 0xFFE0, 0xF81F, 0x07FF, 0xFC00, 0x8410};
    private static final byte[][] FRAMES = new byte[COLORS.length][];
    /** 200 ms of 8 kHz 16-bit silence, the sound of every channel. */
    private static final byte[] SILENCE = new byte[3200];
    private static final int HWCONFIG_EXPORT = 524288;
    private static final AtomicInteger TASK_IDS = new AtomicInteger(1);
    /** How a task is followed: per-step events, end event only, or polling. */
    private static final int STEPS = 0, END_ONLY = 1, POLLED = 2;

    static {
        for (int i = 0; i < COLORS.length; i++) {
            FRAMES[i] = new byte[W * H * 2];
            for (int p = 0; p < W * H; p++) {
                FRAMES[i][2 * p] = (byte) COLORS[i];
                FRAMES[i][2 * p + 1] = (byte) (COLORS[i] >> 8);
            }
        }
    }

    private final Recorder rec = Recorder.instance;
    private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final Map<Integer, AVStream> streams = new ConcurrentHashMap<>();
    private final Map<Integer, Thread> feeders = new ConcurrentHashMap<>();
    private final Set<Integer> paused = ConcurrentHashMap.newKeySet();
    private volatile boolean connected;
    private volatile Thread pusher;
    private volatile Playback playback;
    private volatile MultiplaybackInterface playInterface;
    private volatile AudioTrackInterface playAudio;

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    /**
     * Logs in. The map holds "errorcode": 0, -1 when the recorder does not answer, 5 for a wrong
     * user or password; on success also channel, devclass, level, type, mtype, stype, serialnum, TSE.
     */
    public Map<String, Object> GetDeviceHandle(String ip, int port, String user, String password, String mac) {
        Map<String, Object> result = new HashMap<>();
        if (!rec.reachable) {
            result.put("errorcode", -1);
            return result;
        }
        Recorder.User found = null;
        for (Recorder.User u : rec.users) {
            if (u.name.equals(user) && u.password.equals(password)) {
                found = u;
            }
        }
        if (found == null) {
            result.put("errorcode", Recorder.WRONG_USER_OR_PASSWORD);
            return result;
        }
        result.put("errorcode", Recorder.OK);
        result.put("channel", rec.channels);
        result.put("devclass", rec.devClass);
        result.put("level", found.level);
        result.put("type", rec.model);
        result.put("mtype", rec.mainType);
        result.put("stype", rec.subType);
        result.put("serialnum", rec.serial);
        result.put("TSE", rec.tse);
        connected = true;
        startPusher();
        background(() -> {
            if (sleep(rec.taskStepMillis)) {
                pushRecordStatus();
                String check = checkInfo(System.currentTimeMillis() - 24 * 3600 * 1000L, System.currentTimeMillis());
                report(l -> l.receiveParameter("DEVFAULTUPLOAD", check));
            }
        });
        return result;
    }

    public int CloseDeviceHandle() {
        connected = false;
        Thread p = pusher;
        pusher = null;
        if (p != null) {
            p.interrupt();
        }
        for (Integer channel : feeders.keySet()) {
            StopRealAv(channel);
        }
        MultiPlayStop();
        return Recorder.OK;
    }

    // ---- queries ----

    public String GetStorageInfo() {
        if (!connected) {
            return null;
        }
        int n = rec.storages.size();
        int[] index = new int[n], type = new int[n], status = new int[n], unit = new int[n], position = new int[n];
        double[] total = new double[n], free = new double[n];
        for (int i = 0; i < n; i++) {
            Recorder.Storage s = rec.storages.get(i);
            index[i] = s.index;
            type[i] = s.type;
            status[i] = s.status;
            unit[i] = s.unit;
            position[i] = s.position;
            total[i] = s.total;
            free[i] = s.free;
        }
        return GSON.toJson(map("ERRORCODE", 0, "STORAGECOUNT", n, "STORAGEINDEX", index, "STORAGETYPE", type,
                "STORAGESTATUS", status, "STORAGEUNIT", unit, "STORAGEPOSITION", position,
                "STORAGETOTALSIZE", total, "STORAGELASTSIZE", free));
    }

    public String GetDeviceVersion() {
        if (!connected) {
            return null;
        }
        return GSON.toJson(map("ERRORCODE", 0, "VERSIONINFO", map("MANVERSION", rec.firmware, "MCU", rec.mcu,
                "CP4", rec.cp4, "BLUETOOTH", rec.bluetooth)));
    }

    /** Version of the firmware upgrade file on the removable disk. */
    public String GetUpgradeSWVersion() {
        if (!connected) {
            return null;
        }
        byte[] file = rec.usb.get("firmware.bin");
        if (file == null) {
            return GSON.toJson(map("ERRORCODE", Recorder.FILE_NOT_EXIST));
        }
        return GSON.toJson(map("ERRORCODE", 0, "VERSIONINFO", map("MANVERSION", new String(file))));
    }

    /** Version of the upgrade file of a part; 1 is the CP4 chip. */
    public int GetVerByUsed(int part, String[] version) {
        if (!connected) {
            return -1;
        }
        byte[] file = rec.usb.get("cp4.bin");
        if (part != 1) {
            return Recorder.NOT_SUPPORTED;
        }
        if (file == null) {
            return Recorder.FILE_NOT_EXIST;
        }
        version[0] = new String(file);
        return Recorder.OK;
    }

    /** (1, 0): module states; (0, 0): current faults; (0, 1): fault history. */
    public String GetYunweiInfo(int kind, int history) {
        if (!connected) {
            return null;
        }
        if (kind == 1) {
            List<Object> storages = new ArrayList<>();
            for (Recorder.Storage s : rec.storages) {
                storages.add(map("I", s.index, "TP", s.type, "ST", s.status));
            }
            Map<String, Object> m = map("BI", map("SN", rec.serial, "TM",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())), "S", storages,
                    "SWI", map("V", rec.firmware, "MCU", rec.mcu), "V", rec.voltage / 100f,
                    "T", map("IN", rec.temperature / 100f), "R", map("RS", rec.recordingMask, "ONL", 1));
            m.putAll(rec.modules);
            return GSON.toJson(m);
        }
        List<Object> list = new ArrayList<>();
        for (Recorder.Fault f : history == 1 ? rec.historyFaults : rec.faults) {
            Map<String, Object> part = new LinkedHashMap<>();
            if (f.channelMask != 0) {
                part.put("CH", map("M", f.channelMask, "B", f.channelBits));
            }
            if (f.storageType >= 0) {
                part.put("S", Collections.singletonList(map("I", f.storageIndex, "T", f.storageType)));
            }
            list.add(part.isEmpty() ? map("ID", f.id) : map("ID", f.id, "P", part));
        }
        return GSON.toJson(map("FAULT", list));
    }

    /** The maintenance check of a time span: faults, recording per channel, storages. */
    public String GetYunweiCheckInfo(String startTime, String endTime) {
        if (!connected) {
            return null;
        }
        return checkInfo(Recorder.time(startTime), Recorder.time(endTime));
    }

    public String GetHWConfigTableInfo() {
        if (!connected) {
            return null;
        }
        return GSON.toJson(map("ERRORCODE", 0, "RCT", rec.realTable, "SCT", rec.standardTable));
    }

    /**
     * 0: log in with the super password (10 while it is still the initial one); 1: change it from
     * oldPassword to newPassword; 2: save the detected table as the standard one.
     */
    public int ControlHWConfigTable(int cmdType, String userName, String oldPassword, String newPassword) {
        if (!connected) {
            return -1;
        }
        if (cmdType == 0 || cmdType == 1) {
            if (!rec.superPassword.equals(oldPassword)) {
                return Recorder.WRONG_USER_OR_PASSWORD;
            }
            if (cmdType == 0) {
                return rec.superPassword.equals(rec.initialSuperPassword) ? Recorder.MODIFY_INITIAL_PASSWORD : Recorder.OK;
            }
            if (oldPassword.equals(newPassword)) {
                return Recorder.SAME_NEW_AND_OLD_PASSWORD;
            }
            if (rec.initialSuperPassword.equals(newPassword)) {
                return Recorder.SAME_NEW_AND_INITIAL_PASSWORD;
            }
            rec.superPassword = newPassword;
            return Recorder.OK;
        }
        if (cmdType == 2) {
            Map<String, Object> table = new LinkedHashMap<>(rec.realTable);
            Object version = rec.standardTable == null ? null : rec.standardTable.get("VN");
            table.put("CTE", 1);
            table.put("VN", version instanceof Number ? ((Number) version).intValue() + 1 : 1);
            rec.standardTable = table;
            String json = GSON.toJson(map("SCT", rec.standardTable, "RCT", rec.realTable));
            background(() -> report(l -> l.receiveParameter("DEVINFOCHANGEUPLOAD", json)));
            return Recorder.OK;
        }
        return Recorder.NOT_SUPPORTED;
    }

    public String GetTEMPUnit() {
        return connected ? params() : null;
    }

    public ServerState[] GetCmsConnectStatus() {
        return connected ? rec.servers.toArray(new ServerState[0]) : null;
    }

    public int GetUpdateIOStatus(String[] info) {
        if (!connected) {
            return -1;
        }
        List<Object> ios = new ArrayList<>();
        for (IOInfo io : rec.ios) {
            ios.add(map("S", io.status, "U", io.use, "NAME", io.name));
        }
        info[0] = GSON.toJson(map("IO", ios, "ACC", map("A", rec.acc.nAcc), "FN", map("N", rec.pulse.nCount)));
        return Recorder.OK;
    }

    /** The remote camera slot of every channel. */
    public int GetRemoteDeviceList(String[] info) {
        if (!connected) {
            return -1;
        }
        List<Object> list = new ArrayList<>();
        for (Recorder.Ipc ipc : rec.ipcs) {
            list.add(map("EN", ipc.en, "LOCK", ipc.lock, "IP", ipc.ip, "PORT", ipc.port, "NAME", ipc.name));
        }
        info[0] = GSON.toJson(list);
        return Recorder.OK;
    }

    public int GetIPCVers(int channel, String[] info) {
        Recorder.Ipc ipc = ipc(channel);
        if (!connected || ipc == null) {
            return -1;
        }
        info[0] = GSON.toJson(ipc.en == 1 ? Collections.singletonList(map("VER", ipc.version))
                : new ArrayList<>());
        return Recorder.OK;
    }

    /** The recorder's clock in seconds since 1970 and its time zone. */
    public int GetUTCTime(int[] time, String[] zone) {
        if (!connected) {
            return -1;
        }
        time[0] = (int) (System.currentTimeMillis() / 1000);
        zone[0] = rec.timeZone;
        return Recorder.OK;
    }

    // ---- settings ----

    /** Empties the storages whose index bit is set; the recordings on them go. */
    public int FormatStorage(int storageMask, int formatType) {
        if (!connected) {
            return -1;
        }
        int done = 0;
        for (Recorder.Storage s : rec.storages) {
            if ((storageMask & (1 << s.index)) != 0) {
                s.free = s.total;
                s.status = 5;
                rec.recordings.removeIf(r -> r.storage == s.index);
                done++;
            }
        }
        return done > 0 ? Recorder.OK : -1;
    }

    /** Puts the parameters back: Celsius, no fences, no uploads. */
    public int SetRestoreDefault() {
        if (!connected) {
            return -1;
        }
        rec.tempUnit = 0;
        rec.fences = "[]";
        rec.gpsUpload = rec.stateUpload = rec.x6Upload = rec.obdUpload = false;
        rec.uploadMask = 0;
        return Recorder.OK;
    }

    /** 0 reboots the recorder: it reports heartbeat 3, then 2 when it is back. */
    public int SetControlDevCmd(int cmdType) {
        if (!connected) {
            return -1;
        }
        if (cmdType != 0) {
            return Recorder.NOT_SUPPORTED;
        }
        reboot();
        return Recorder.OK;
    }

    public int SetTalkbackTesting(int on) {
        if (!connected) {
            return -1;
        }
        rec.audioTest = on == 1;
        return Recorder.OK;
    }

    public int SetGPSUpload(boolean on) {
        rec.gpsUpload = on;
        return connected ? Recorder.OK : -1;
    }

    public int SetStateUpload(boolean on) {
        rec.stateUpload = on;
        return connected ? Recorder.OK : -1;
    }

    public int SetX6Upload(boolean on) {
        rec.x6Upload = on;
        return connected ? Recorder.OK : -1;
    }

    public int SetOBDUpload(boolean on) {
        rec.obdUpload = on;
        return connected ? Recorder.OK : -1;
    }

    /** Bits of the pushed readings: 4 IO, 128 oil sensors, 256 temperature sensors. */
    public int SetUploadInfoMask(boolean on, int bits) {
        rec.uploadMask = on ? rec.uploadMask | bits : rec.uploadMask & ~bits;
        return connected ? Recorder.OK : -1;
    }

    /** Calibrates the six-axis sensor at rest: no tilt, 1 g down. */
    public int AdjustSixAxis() {
        if (!connected) {
            return -1;
        }
        rec.x6.X = rec.x6.Y = rec.x6.AX = rec.x6.AY = rec.x6.AZ = 0;
        rec.x6.Z = 100;
        return Recorder.OK;
    }

    /** 0 uses the built-in sensor, the only one this recorder has. */
    public int AdjustSixAxisWithExtern(int external) {
        return !connected ? -1 : external == 0 ? Recorder.OK : Recorder.NOT_SUPPORTED;
    }

    // ---- recordings ----

    /** Days of the month with recordings of the channels and the stream, by record type bits. */
    public CalendarData[] SearchMonth(int year, int month, int channelMask, int stream, int typeMask, int reserved) {
        if (!connected) {
            return null;
        }
        TreeMap<Integer, CalendarData> days = new TreeMap<>();
        Calendar c = Calendar.getInstance();
        for (Recorder.Recording r : rec.recordings) {
            c.setTimeInMillis(Recorder.time(r.start));
            int bits = (r.type | (r.locked ? 0x40 : 0)) & typeMask;
            if (c.get(Calendar.YEAR) != year || c.get(Calendar.MONTH) + 1 != month || bits == 0
                    || r.stream != stream || (channelMask & (1 << r.channel)) == 0 || r.channel >= rec.channels) {
                continue;
            }
            CalendarData day = days.get(c.get(Calendar.DAY_OF_MONTH));
            if (day == null) {
                day = new CalendarData();
                day.nYear = year;
                day.nMonth = month;
                day.nDay = c.get(Calendar.DAY_OF_MONTH);
                day.nChannelState = new int[rec.channels];
                days.put(day.nDay, day);
            }
            day.nChannelState[r.channel] |= bits;
            day.Property |= bits;
        }
        return days.values().toArray(new CalendarData[0]);
    }

    public RemoteFileInfo[] SearchVideoFileList(int stream, int channelMask, int typeMask, String startTime,
            String endTime, int reserved) {
        if (!connected) {
            return null;
        }
        List<RemoteFileInfo> files = new ArrayList<>();
        for (Recorder.Recording r : find(channelMask, 1 << stream, typeMask, startTime, endTime)) {
            RemoteFileInfo f = new RemoteFileInfo();
            f.nChannel = r.channel;
            f.nStreamType = r.stream;
            f.nRecordType = r.type;
            f.szStartTime = r.start;
            f.szEndTime = r.end;
            f.nFileSize = r.size;
            f.bLocked = r.locked;
            files.add(f);
        }
        return files.toArray(new RemoteFileInfo[0]);
    }

    /** Bytes an export of the span would write: kind 0 video, 1 black box data (64 bytes a second). */
    public int GetFileSizeByTimeEx(int kind, int streamMask, int typeMask, int reserved, String startTime,
            String endTime, int channelMask, long[] size) {
        if (!connected) {
            return -1;
        }
        long from = Recorder.time(startTime), to = Recorder.time(endTime), total = 0;
        for (Recorder.Recording r : find(channelMask, streamMask, typeMask, startTime, endTime)) {
            long start = Recorder.time(r.start), end = Recorder.time(r.end);
            long overlap = Math.min(end, to) - Math.max(start, from);
            total += kind == 1 ? overlap / 1000 * 64 : r.size * overlap / Math.max(1, end - start);
        }
        size[0] = total;
        return Recorder.OK;
    }

    /** lock 1 locks, 0 unlocks the recordings in the span. */
    public int SetLock(int lock, int reserved, int channelMask, int stream, String startTime, String endTime) {
        if (!connected) {
            return -1;
        }
        for (Recorder.Recording r : find(channelMask, 1 << stream, 0xFF, startTime, endTime)) {
            r.locked = lock != 0;
        }
        return Recorder.OK;
    }

    // ---- tasks ----

    /**
     * Exports data of a span to the removable disk (empty times: everything). Types: 4 alarm log,
     * 64 user log, 4096 dial log, 32 parameters, 512 pictures, 65536 print data, 1024 driving
     * data, 262144 GPS, 256 fences, 524288 hardware table, others black box data.
     */
    public int SetDownload(int type, String fromTime, String toTime, int target, int[] taskId) {
        if (!connected) {
            return -1;
        }
        boolean all = fromTime == null || fromTime.isEmpty();
        if (!all && (Recorder.time(fromTime) < 0 || Recorder.time(toTime) < Recorder.time(fromTime))) {
            return -1;
        }
        String name = exportName(type, all ? "ALL" : fromTime + "_" + toTime);
        byte[] content = exportContent(type, name);
        boolean table = type == HWCONFIG_EXPORT;
        return start(newTask(taskId), table ? END_ONLY : STEPS, content.length, () -> {
            rec.usb.put(name, content);
            return table ? Recorder.TASK_COMPLETE : Recorder.OK;
        });
    }

    public int OnekeyDownload(int type, int target, int[] taskId) {
        return SetDownload(type, "", "", target, taskId);
    }

    /**
     * Imports a file from the removable disk: 1 config.cfg (parameters), 4 firmware.bin (firmware,
     * then a reboot), 8 fence.dat, 32 cp4.bin (CP4 chip), 512 hwconfig.cfg (standard table).
     */
    public int SetUpload(int type, String fromTime, String toTime, int source, int[] taskId) {
        if (!connected) {
            return -1;
        }
        String name = type == 1 ? "config.cfg" : type == 4 ? "firmware.bin" : type == 8 ? "fence.dat"
                : type == 32 ? "cp4.bin" : type == 512 ? "hwconfig.cfg" : null;
        if (name == null) {
            return Recorder.NOT_SUPPORTED;
        }
        byte[] file = rec.usb.get(name);
        if (file == null) {
            return Recorder.FILE_NOT_EXIST;
        }
        String content = new String(file);
        return start(newTask(taskId), END_ONLY, file.length, () -> {
            if (type == 1) {
                rec.tempUnit = new JSONObject(content).getJSONObject("MDVR").getJSONObject("GSP").getInt("TM");
            } else if (type == 4) {
                rec.firmware = content.trim();
                reboot();
            } else if (type == 8) {
                rec.fences = content;
            } else if (type == 32) {
                rec.cp4 = content.trim();
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> table = GSON.fromJson(content, Map.class);
                rec.standardTable = table;
            }
            return Recorder.TASK_COMPLETE;
        });
    }

    /** Upgrades the remote camera of a channel from ipc.bin on the removable disk. */
    public int UpgradeIPCHost(int type, int source, int channel, int[] taskId) {
        Recorder.Ipc ipc = ipc(channel);
        if (!connected || ipc == null || ipc.en != 1 || ipc.lock == -1) {
            return -1;
        }
        byte[] file = rec.usb.get("ipc.bin");
        if (file == null) {
            return Recorder.FILE_NOT_EXIST;
        }
        return start(newTask(taskId), END_ONLY, file.length, () -> {
            ipc.version = new String(file).trim();
            return Recorder.TASK_COMPLETE;
        });
    }

    /** Copies the recordings of the span to the removable disk, format 2 as .avi, else .264. */
    public int SetRecFileBackup(int channelMask, int stream, int format, int reserved, String startTime,
            String endTime, int target, int[] taskId) {
        if (!connected) {
            return -1;
        }
        // The backup takes 0 main, 1 sub: the other way round from the searches.
        List<Recorder.Recording> found = find(channelMask, 1 << (stream ^ 1), 0xFF, startTime, endTime);
        if (found.isEmpty()) {
            return Recorder.FILE_NOT_EXIST;
        }
        long total = 0;
        for (Recorder.Recording r : found) {
            total += r.size;
        }
        return start(newTask(taskId), STEPS, total, () -> {
            for (Recorder.Recording r : found) {
                String name = String.format("CH%02d_%s_%s.%s", r.channel + 1, r.start, r.end, format == 2 ? "avi" : "264");
                rec.usb.put(name, (rec.serial + " channel " + (r.channel + 1) + " " + r.start + "-" + r.end).getBytes());
            }
            return Recorder.OK;
        });
    }

    /**
     * Writes a data file of the span to path on the phone; polled. Type 30 black box data, one line
     * "yyyyMMddHHmmss,speed,lat,lon,alarm,state" a second recorded; others the maintenance record.
     */
    public int StartDownloadDataFile(int type, String path, String startTime, String endTime, int taskId) {
        if (!connected) {
            return -1;
        }
        long from = Recorder.time(startTime), to = Recorder.time(endTime);
        byte[] content = (type == 30 ? blackBox(from, to) : checkInfo(from, to)).getBytes();
        return start(taskId, POLLED, content.length, () -> {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            return Recorder.OK;
        });
    }

    public String GetDownloaddataProcess(int taskId) {
        return progress(taskId);
    }

    /** Sends a phone file to the recorder: location 1 its removable disk, else on to the platform; polled. */
    public int SendFileToDevice(int type, int location, String path, int taskId) {
        if (!connected) {
            return -1;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return Recorder.FILE_NOT_EXIST;
        }
        return start(taskId, POLLED, file.length(), () -> {
            (location == 1 ? rec.usb : rec.platformFiles).put(file.getName(), Files.readAllBytes(file.toPath()));
            return Recorder.OK;
        });
    }

    public String GetSendFileProcess(int taskId) {
        return progress(taskId);
    }

    public int StopTask(int taskId) {
        Task task = tasks.get(taskId);
        if (task == null || task.code != null) {
            return -1;
        }
        task.stopped = true;
        task.thread.interrupt();
        return Recorder.OK;
    }

    // ---- pictures ----

    /** Writes a 64x48 BMP snapshot "NN.bmp" (NN = channel + 1) into dirPath per channel bit. */
    public int GetCaptureFromRemote(int type, int quality, int channelMask, int count, int interval, String dirPath) {
        if (!connected) {
            return -1;
        }
        File dir = new File(dirPath);
        dir.mkdirs();
        try {
            for (int ch = 0; ch < rec.channels; ch++) {
                if ((channelMask & (1 << ch)) != 0) {
                    writeBmp(new File(dir, String.format("%02d.bmp", ch + 1)),
                            (rec.cameraMask & (1 << ch)) != 0 ? COLORS[ch % COLORS.length] : 0);
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return Recorder.OK;
    }

    // ---- live view ----

    /** The stream a live channel feeds; null stops feeding it. */
    public int SetAVStream(int channel, AVStream stream) {
        if (stream == null) {
            streams.remove(channel);
        } else {
            streams.put(channel, stream);
        }
        return Recorder.OK;
    }

    /**
     * Starts a live channel: its stream gets a frame and 200 ms of sound per frame time. A channel
     * without picture is reported by receiveSessionInfo (28 empty, 82 remote camera unreachable).
     */
    public int StartRealAv(int channel, int streamType) {
        if (!connected || channel < 0 || channel >= rec.channels) {
            return -1;
        }
        Recorder.Ipc ipc = ipc(channel);
        int code = ipc != null && ipc.en == 1 && ipc.lock == -1 ? 82 : (rec.cameraMask & (1 << channel)) == 0 ? 28 : 0;
        if (code != 0) {
            background(() -> report(l -> l.receiveSessionInfo(channel, code, "")));
            return Recorder.OK;
        }
        paused.remove(channel);
        Thread feeder = new Thread(() -> {
            while (feeders.get(channel) == Thread.currentThread() && sleep(rec.frameMillis)) {
                AVStream stream = streams.get(channel);
                if (stream != null && !paused.contains(channel)) {
                    stream.InputVideoData(FRAMES[channel % FRAMES.length], W, H);
                    stream.InputAudioData(SILENCE, SILENCE.length);
                }
            }
        }, "recorder-live-" + channel);
        feeder.setDaemon(true);
        Thread old = feeders.put(channel, feeder);
        if (old != null) {
            old.interrupt();
        }
        feeder.start();
        return Recorder.OK;
    }

    public int StopRealAv(int channel) {
        Thread feeder = feeders.remove(channel);
        if (feeder != null) {
            feeder.interrupt();
        }
        paused.remove(channel);
        return Recorder.OK;
    }

    /** 2 pauses a live channel; 1 resumes it, 3 resumes it on another stream. */
    public int RealPlayControl(int channel, int streamType, int cmd) {
        if (!feeders.containsKey(channel)) {
            return -1;
        }
        if (cmd == 2) {
            paused.add(channel);
        } else {
            paused.remove(channel);
        }
        return Recorder.OK;
    }

    public int SetAliveVolume(int channel, int volume) {
        return connected && channel >= 0 && channel < rec.channels && volume >= 0 ? Recorder.OK : -1;
    }

    // ---- playback ----

    public int SetMultiplayInterface(MultiplaybackInterface callback) {
        playInterface = callback;
        return Recorder.OK;
    }

    public int SetAudioInterface(AudioTrackInterface callback) {
        playAudio = callback;
        return Recorder.OK;
    }

    /** Plays the recordings of the channels from startTime on, skipping the gaps between them. */
    public int MultiPlay(int channelMask, int stream, String startTime, int reserved) {
        long start = Recorder.time(startTime);
        if (!connected || start < 0) {
            return -1;
        }
        MultiPlayStop();
        Playback p = new Playback(channelMask, stream, start);
        playback = p;
        p.thread.start();
        return Recorder.OK;
    }

    public int MultiPlayStop() {
        Playback p = playback;
        playback = null;
        if (p != null) {
            p.thread.interrupt();
        }
        return Recorder.OK;
    }

    public int MultiPlayPause(boolean pause) {
        Playback p = playback;
        if (p == null) {
            return -1;
        }
        p.paused = pause;
        return Recorder.OK;
    }

    public int MultiPlaySeek(String time) {
        Playback p = playback;
        long t = Recorder.time(time);
        if (p == null || t < 0) {
            return -1;
        }
        p.clock = t;
        p.fresh = true;
        return Recorder.OK;
    }

    /** While paused, shows the next frame. */
    public int MultiPlayNextFrame() {
        Playback p = playback;
        if (p == null) {
            return -1;
        }
        p.step = true;
        return Recorder.OK;
    }

    /** 1, 2, 4, 8 times faster; -2, -4 times slower. */
    public int MuitiPlaySetSpeed(int speed) {
        Playback p = playback;
        if (p == null || speed == 0) {
            return -1;
        }
        p.speed = speed;
        return Recorder.OK;
    }

    private class Playback implements Runnable {
        final int channelMask, stream;
        final Thread thread = new Thread(this, "recorder-playback");
        volatile long clock;
        volatile boolean paused, step, fresh = true;
        volatile int speed = 1;

        Playback(int channelMask, int stream, long start) {
            this.channelMask = channelMask;
            this.stream = stream;
            this.clock = start;
            thread.setDaemon(true);
        }

        @Override
        public void run() {
            while (playback == this && sleep(rec.frameMillis)) {
                if (paused && !step) {
                    continue;
                }
                if (!fresh) {
                    clock += speed > 0 ? (long) rec.frameMillis * speed : rec.frameMillis / -speed;
                }
                fresh = step = false;
                long next = -1;
                for (Recorder.Recording r : find(channelMask, 1 << stream, 0xFF, clock, Long.MAX_VALUE)) {
                    long start = Recorder.time(r.start);
                    next = next < 0 || start < next ? start : next;
                }
                if (next < 0) {
                    continue; // past the last recording: shows nothing until a seek or stop
                }
                clock = Math.max(clock, next);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(clock);
                int second = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
                MultiplaybackInterface video = playInterface;
                AudioTrackInterface audio = playAudio;
                for (Recorder.Recording r : find(channelMask, 1 << stream, 0xFF, clock, clock)) {
                    if (video != null) {
                        video.MultiplayCallback(0, r.channel, 0, FRAMES[r.channel % FRAMES.length], W, H, second);
                    }
                    if (audio != null) {
                        audio.InputAudioData(r.channel, SILENCE, SILENCE.length);
                    }
                }
            }
        }
    }

    // ---- inner workings ----

    private class Task implements Runnable {
        final int id, mode;
        final long total;
        final Callable<Integer> work;
        final Thread thread;
        volatile boolean stopped;
        volatile long sent;
        volatile Integer code;

        Task(int id, int mode, long total, Callable<Integer> work) {
            this.id = id;
            this.mode = mode;
            this.total = total;
            this.work = work;
            thread = new Thread(this, "recorder-task-" + id);
            thread.setDaemon(true);
        }

        @Override
        public void run() {
            for (int step = 1; step <= 5; step++) {
                if (!sleep(rec.taskStepMillis) || stopped) {
                    end(Recorder.TASK_CANCELLED, (step - 1) * 20);
                    return;
                }
                sent = total * step / 5;
                int progress = step * 20;
                if (mode == STEPS && step < 5) {
                    report(l -> l.receiveEventStatusInfo(id, progress, 0));
                }
            }
            int result;
            try {
                result = work.call();
            } catch (JSONException | IOException | RuntimeException e) {
                result = mode == POLLED ? 2 : Recorder.FILE_NOT_EXIST;
            } catch (Exception e) {
                result = -1;
            }
            end(result, 100);
        }

        void end(int result, int progress) {
            code = result;
            if (mode != POLLED) {
                report(l -> l.receiveEventStatusInfo(id, progress, result));
            }
            String json = GSON.toJson(map("SSRC", id, "ERRORCODE", result));
            report(l -> l.receiveMediaTaskStop(json));
        }
    }

    private int newTask(int[] taskId) {
        int id = TASK_IDS.getAndIncrement();
        if (taskId != null && taskId.length > 0) {
            taskId[0] = id;
        }
        return id;
    }

    private int start(int id, int mode, long total, Callable<Integer> work) {
        Task task = new Task(id, mode, total, work);
        tasks.put(id, task);
        task.thread.start();
        return Recorder.OK;
    }

    /** {"SENDSIZE", "TOTALSIZE", "ERRORCODE"} of a task, "" for an unknown one. */
    private String progress(int taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return "";
        }
        Integer code = task.code;
        return GSON.toJson(map("SENDSIZE", task.sent, "TOTALSIZE", task.total, "ERRORCODE", code == null ? 0 : code));
    }

    private List<Recorder.Recording> find(int channelMask, int streamMask, int typeMask, String from, String to) {
        return find(channelMask, streamMask, typeMask, Recorder.time(from), Recorder.time(to));
    }

    /** Recordings of the channel, stream and type bits that overlap [from, to]. */
    private List<Recorder.Recording> find(int channelMask, int streamMask, int typeMask, long from, long to) {
        List<Recorder.Recording> found = new ArrayList<>();
        for (Recorder.Recording r : rec.recordings) {
            if ((channelMask & (1 << r.channel)) != 0 && (streamMask & (1 << r.stream)) != 0
                    && (typeMask & r.type) != 0 && Recorder.time(r.start) <= to && Recorder.time(r.end) >= from) {
                found.add(r);
            }
        }
        return found;
    }

    private Recorder.Ipc ipc(int channel) {
        return channel >= 0 && channel < rec.ipcs.size() ? rec.ipcs.get(channel) : null;
    }

    /** The parameter tree as exported and imported; GetTEMPUnit answers it too. */
    private String params() {
        return GSON.toJson(map("MDVR", map("GSP", map("TM", rec.tempUnit))));
    }

    private String exportName(int type, String span) {
        switch (type) {
            case 32: return "config.cfg";
            case 256: return "fence.dat";
            case HWCONFIG_EXPORT: return "hwconfig.cfg";
            case 4: return "ALARMLOG_" + span + ".txt";
            case 64: return "USERLOG_" + span + ".txt";
            case 4096: return "DIALLOG_" + span + ".txt";
            case 512: return "PICTURE_" + span + ".txt";
            case 65536: return "PRINT_" + span + ".txt";
            case 1024: return "DRIVING_" + span + ".txt";
            case 262144: return "GPS_" + span + ".txt";
            default: return "BLACKBOX_" + type + "_" + span + ".txt";
        }
    }

    private byte[] exportContent(int type, String name) {
        if (type == 32) {
            return params().getBytes();
        } else if (type == 256) {
            return rec.fences.getBytes();
        } else if (type == HWCONFIG_EXPORT) {
            return GSON.toJson(rec.standardTable).getBytes();
        }
        return (rec.serial + " " + name + "\n").getBytes();
    }

    /** Samples of each second with a recording: speed and position vary, alarm bit 1 in alarm recordings. */
    private String blackBox(long from, long to) {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        List<Recorder.Recording> found = find(0xFFFFFFFF, 0xFF, 0xFF, from, to);
        long[][] spans = new long[found.size()][];
        for (int i = 0; i < spans.length; i++) {
            Recorder.Recording r = found.get(i);
            spans[i] = new long[] {Recorder.time(r.start), Recorder.time(r.end), r.type == 2 ? 1 : 0};
        }
        for (long t = from; from >= 0 && t <= to; t += 1000) {
            int alarm = -1;
            for (long[] span : spans) {
                alarm = span[0] <= t && t <= span[1] ? Math.max(alarm, (int) span[2]) : alarm;
            }
            if (alarm >= 0) {
                long s = t / 1000;
                sb.append(format.format(new Date(t))).append(',').append(rec.gps.S / 100 + s % 20).append(',')
                        .append(22.5 + s % 3600 / 100000.0).append(',').append(114.0 + s % 3600 / 100000.0)
                        .append(',').append(alarm).append(',').append(rec.acc.nAcc).append('\n');
            }
        }
        return sb.toString();
    }

    private String checkInfo(long from, long to) {
        List<Object> faults = new ArrayList<>();
        for (int i = 0; i < 34; i++) {
            Recorder.Fault fault = null;
            for (Recorder.Fault f : rec.faults) {
                fault = f.id == i + 1 ? f : fault;
            }
            boolean serial = i == 28 || i == 29 || i == 31;
            faults.add(fault == null ? "" : serial ? Collections.singletonList(map("SNAME", "RS232-1", "SW", 1))
                    : map("DT", fault.time));
        }
        List<Object> channels = new ArrayList<>();
        for (int ch = 0; ch < rec.channels; ch++) {
            if ((rec.cameraMask & (1 << ch)) != 0) {
                long seconds = 0;
                for (Recorder.Recording r : find(1 << ch, 1, 0xFF, from, to)) {
                    seconds += (Math.min(Recorder.time(r.end), to) - Math.max(Recorder.time(r.start), from)) / 1000;
                }
                channels.add(map("CH", ch + 1, "RE", rec.resolution, "QA", rec.quality, "FR", rec.frameRate,
                        "BR", rec.bitRate, "RL", seconds));
            }
        }
        List<Object> storages = new ArrayList<>();
        for (Recorder.Storage s : rec.storages) {
            storages.add(map("HS", s.health, "MS", s.status, "PC", s.powerCount, "PH", s.powerHours, "SID", s.id,
                    "SN", String.valueOf(s.index + 1), "ST", s.type == 0 ? 0 : 1));
        }
        return GSON.toJson(map("F", faults, "R", map("ONL", 1, "RNO", channels.size(), "TS", rec.videoStandard,
                "CI", channels), "S", map("SNO", storages.size(), "SS", storages), "T", rec.lastMaintenance));
    }

    private void pushRecordStatus() {
        String json = GSON.toJson(map("rev", rec.recordingMask, "res", rec.recordingMask, "mt", rec.alarmMask,
                "st", rec.alarmMask));
        report(l -> l.receiveParameter("SENDRECORDSTATUS", json));
    }

    /** Pushes the readings whose upload is switched on, once per pushMillis while logged in. */
    private void startPusher() {
        Thread p = new Thread(() -> {
            while (pusher == Thread.currentThread() && sleep(rec.pushMillis)) {
                if (rec.obdUpload) {
                    report(l -> l.receiveOBDInfo(rec.obd));
                }
                if (rec.x6Upload) {
                    report(l -> l.receiveX6Info(rec.x6));
                }
                if (rec.gpsUpload) {
                    report(l -> l.receiveGPSInfo(rec.gps));
                }
                if ((rec.uploadMask & 4) != 0) {
                    IOInfo[] ios = rec.ios.toArray(new IOInfo[0]);
                    report(l -> l.receiveIOStatusInfo(ios, rec.acc, rec.pulse));
                }
                Map<String, Object> info = new LinkedHashMap<>();
                if (rec.stateUpload) {
                    info.put("S", map("V", "" + rec.voltage, "TC", "" + rec.temperature, "S", "" + rec.gps.S,
                            "SU", "" + rec.speedUnit));
                }
                if ((rec.uploadMask & 128) != 0) {
                    info.put("OS", rec.oilSensors);
                }
                if ((rec.uploadMask & 256) != 0) {
                    info.put("TH", rec.tempSensors);
                }
                if (!info.isEmpty()) {
                    String json = GSON.toJson(info);
                    report(l -> l.receiveUploadInfo(json));
                }
            }
        }, "recorder-push");
        p.setDaemon(true);
        pusher = p;
        p.start();
    }

    private void reboot() {
        background(() -> {
            report(l -> l.receiveHearbeatInfo(3));
            if (sleep(5L * rec.taskStepMillis)) {
                report(l -> l.receiveHearbeatInfo(2));
                pushRecordStatus();
            }
        });
    }

    private void report(Consumer<IRegisterIOTCListener> event) {
        for (IRegisterIOTCListener listener : listeners) {
            event.accept(listener);
        }
    }

    private static void background(Runnable runnable) {
        Thread thread = new Thread(runnable, "recorder-event");
        thread.setDaemon(true);
        thread.start();
    }

    /** @return false when interrupted */
    private static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** A 24-bit BMP of one colour (RGB565). */
    private static void writeBmp(File file, int color) throws IOException {
        int row = W * 3, size = 54 + row * H;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54);
        b.putInt(40).putInt(W).putInt(H).putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * H)
                .putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int i = 0; i < W * H; i++) {
            b.put((byte) (color << 3)).put((byte) ((color >> 3) & 0xFC)).put((byte) ((color >> 8) & 0xF8));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }
}
