package com.dvr.net;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the recorder SDK: the whole state of the one plain in-memory recorder that DvrNet
 * talks to. DvrNet answers every query from these fields and writes back what is set. A test
 * changes the public fields of {@link #instance} directly and calls {@link #reset()} to go back
 * to the defaults. Times are "yyyyMMddHHmmss" in the phone's time zone.
 */
public class Recorder {

    /** Result codes the recorder answers with. */
    public static final int OK = 0;
    public static final int NOT_SUPPORTED = 4;
    public static final int WRONG_USER_OR_PASSWORD = 5;
    public static final int FILE_NOT_EXIST = 6;
    public static final int MODIFY_INITIAL_PASSWORD = 10;
    public static final int SAME_NEW_AND_OLD_PASSWORD = 11;
    public static final int SAME_NEW_AND_INITIAL_PASSWORD = 12;
    public static final int TASK_CANCELLED = 13;
    public static final int TASK_COMPLETE = 88;

    public static final Recorder instance = new Recorder();

    /** Login account; levels 1 and 2 are administrators for the app. */
    public static class User {
        public String name;
        public String password;
        public int level;

        public User(String name, String password, int level) {
            this.name = name;
            this.password = password;
            this.level = level;
        }
    }

    /** type 0 hard disk, 1 flash card, 2 SD card; status 5 normal, 6 recording; sizes in unit (3 = GB). */
    public static class Storage {
        public int index, type, position, status, unit, health, powerCount, powerHours;
        public double total, free;
        public String id;

        public Storage(int index, int type, int position, int status, double total, double free, String id) {
            this.index = index;
            this.type = type;
            this.position = position;
            this.status = status;
            this.unit = 3;
            this.total = total;
            this.free = free;
            this.id = id;
            this.powerCount = 120;
            this.powerHours = 800;
        }
    }

    /** One recorded span of a channel and stream (1 main, 0 sub, as the searches take it); type 1 normal, 2 alarm. */
    public static class Recording {
        public int channel, stream, type, storage;
        public String start, end;
        public long size;
        public boolean locked;

        public Recording(int channel, int stream, int type, int storage, String start, String end, long size) {
            this.channel = channel;
            this.stream = stream;
            this.type = type;
            this.storage = storage;
            this.start = start;
            this.end = end;
            this.size = size;
        }
    }

    /** Remote (IP) camera slot of a channel: en 1 when used, lock -1 when unreachable. */
    public static class Ipc {
        public int en, lock, port;
        public String ip, name, version;

        public Ipc(int en, int lock, String ip, int port, String name, String version) {
            this.en = en;
            this.lock = lock;
            this.ip = ip;
            this.port = port;
            this.name = name;
            this.version = version;
        }
    }

    /**
     * A fault; id - 1 is its index in the check report (1 no GPS, 2 GPS invalid, 8 video loss, ...).
     * channelMask/channelBits name the faulty channels, storageType -1 means no storage part.
     */
    public static class Fault {
        public int id, channelMask, channelBits, storageType = -1, storageIndex;
        public String time;

        public Fault(int id, String time, int channelMask, int channelBits) {
            this.id = id;
            this.time = time;
            this.channelMask = channelMask;
            this.channelBits = channelBits;
        }
    }

    public List<User> users;
    /** false: logins fail with -1 as if the recorder did not answer. */
    public boolean reachable;
    public int channels, devClass, mainType, subType;
    public String model, serial;
    /** Maintenance support reported at login: 0 or 1 supported, -1 not. */
    public int tse;
    public String firmware, mcu, cp4, bluetooth;
    /** Files on the recorder's removable disk: exports land here, imports and upgrades read from here. */
    public Map<String, byte[]> usb;
    /** Files the phone sent on to the platform through the recorder. */
    public Map<String, byte[]> platformFiles;
    public List<Storage> storages;
    public List<Recording> recordings;
    /** Channels with a picture; live view of any other channel answers "empty channel". */
    public int cameraMask, recordingMask, alarmMask;
    public int resolution, quality, frameRate, videoStandard, bitRate;
    public List<Ipc> ipcs;
    public List<ServerState> servers;
    public List<IOInfo> ios;
    public AccInfo acc;
    public PluseInfo pulse;
    public OBDInfo obd;
    public X6Info x6;
    public SimpleGPSInfo gps;
    /** Hundredths of a volt, of a degree Celsius; speed unit 0 km/h, 1 mph. */
    public int voltage, temperature, speedUnit;
    public List<Map<String, String>> oilSensors, tempSensors;
    /** DevOps sections by key (GPS, BD, WIFI, 3G, 4G, BT, UPS, SERIAL); an absent key is an absent module. */
    public Map<String, Map<String, Object>> modules;
    public List<Fault> faults, historyFaults;
    public String lastMaintenance;
    /** Hardware tables: the one detected (RCT) and the saved standard one (SCT). */
    public Map<String, Object> realTable, standardTable;
    public String superPassword, initialSuperPassword;
    /** Parameters: 0 Celsius, 1 Fahrenheit; fence data as exported. */
    public int tempUnit;
    public String fences;
    public String timeZone;
    public boolean gpsUpload, stateUpload, x6Upload, obdUpload, audioTest;
    public int uploadMask;
    /** Pace of the recorder: one task step, one frame, one push of uploaded readings. */
    public int taskStepMillis, frameMillis, pushMillis;

    public Recorder() {
        reset();
    }

    /** Puts every field back to the default recorder. */
    public synchronized void reset() {
        users = new CopyOnWriteArrayList<>(Arrays.asList(new User("admin", "admin", 2),
                new User("guest", "guest", 3)));
        reachable = true;
        channels = 4;
        devClass = 0;
        mainType = 2;
        subType = 0;
        model = "X7";
        serial = "00A1B2C3";
        tse = 1;
        firmware = "V19010101";
        mcu = "M19010101";
        cp4 = "C19010101";
        bluetooth = "B1.0.2";
        usb = new ConcurrentHashMap<>();
        usb.put("firmware.bin", "V19060101".getBytes());
        usb.put("cp4.bin", "C19060101".getBytes());
        usb.put("ipc.bin", "IPC2.1.0".getBytes());
        platformFiles = new ConcurrentHashMap<>();
        storages = new CopyOnWriteArrayList<>(Arrays.asList(new Storage(0, 2, 1, 6, 128, 80.5, "SD0001"),
                new Storage(1, 0, 0, 5, 1000, 640, "HD0001")));
        cameraMask = 0x7;
        recordingMask = 0x7;
        alarmMask = 0;
        recordings = new CopyOnWriteArrayList<>();
        String today = day(0), yesterday = day(-1);
        for (int ch = 0; ch < 3; ch++) {
            for (int stream = 0; stream < 2; stream++) {
                long rate = stream == 1 ? 250000 : 60000;
                recordings.add(new Recording(ch, stream, 1, 0, yesterday + "100000", yesterday + "110000", 3600 * rate));
                recordings.add(new Recording(ch, stream, 1, 0, today + "080000", today + "090000", 3600 * rate));
                recordings.add(new Recording(ch, stream, 2, 0, today + "120000", today + "121000", 600 * rate));
            }
        }
        resolution = 6;
        quality = 2;
        frameRate = 25;
        videoStandard = 0;
        bitRate = 412;
        ipcs = new CopyOnWriteArrayList<>(Arrays.asList(new Ipc(0, 0, "", 0, "", ""), new Ipc(0, 0, "", 0, "", ""),
                new Ipc(1, 0, "192.168.1.102", 554, "IPC-3", "IPC2.0.0"),
                new Ipc(1, -1, "192.168.1.103", 554, "IPC-4", "IPC2.0.0")));
        servers = new CopyOnWriteArrayList<>(Arrays.asList(new ServerState(1, 1, 3, 0, "10.10.10.1:5556"),
                new ServerState(1, 1, 3, 3, "10.10.10.2:9999"), new ServerState(0, 0, 0, 2, "")));
        ios = new CopyOnWriteArrayList<>(Arrays.asList(new IOInfo("IN1", 0, 1), new IOInfo("IN2", 1, 1),
                new IOInfo("OUT1", 0, 0)));
        acc = new AccInfo();
        acc.nAcc = 1;
        pulse = new PluseInfo();
        pulse.nCount = 1200;
        obd = new OBDInfo();
        obd.S = 4500;
        obd.R = 180000;
        obd.WT = 8600;
        obd.T = 12345600;
        obd.TY = 654300;
        obd.DL = 2340;
        obd.DY = 210;
        obd.A = 1500;
        x6 = new X6Info();
        x6.X = 2;
        x6.Y = -3;
        x6.Z = 98;
        gps = new SimpleGPSInfo();
        gps.S = 4500;
        voltage = 2410;
        temperature = 3550;
        speedUnit = 0;
        oilSensors = new CopyOnWriteArrayList<>();
        oilSensors.add(map("SID", "1", "OIL", "5000", "AD", "2048", "PER", "50", "VER", "1.0"));
        tempSensors = new CopyOnWriteArrayList<>();
        tempSensors.add(map("SID", "1", "THS", "0", "TV", "2150", "HV", "4500"));
        modules = new ConcurrentHashMap<>();
        modules.put("GPS", map("S", 2, "SI", 4, "N", 9));
        modules.put("WIFI", map("MS", 1, "SL", 4));
        modules.put("4G", map("ST", 1, "NT", 3, "SS", 1, "BS", 1, "SVER", "EC20CE", "IP", "10.64.12.7",
                "IMEI", "860000000000001", "NM", 1, "SIM", "89860000000000000001", "SI", 24));
        modules.put("BT", map("S", 1, "N", "BT-" + serial, "CS", 0));
        modules.put("SERIAL", map("C", 2, "SS", Arrays.asList(map("N", "RS232-1", "S", 0), map("N", "RS485-1", "S", 1))));
        faults = new CopyOnWriteArrayList<>(Arrays.asList(new Fault(8, today + "073000", 0xF, 0x8)));
        historyFaults = new CopyOnWriteArrayList<>(Arrays.asList(new Fault(2, yesterday + "094500", 0, 0),
                new Fault(8, today + "073000", 0xF, 0x8)));
        lastMaintenance = yesterday + "180000";
        realTable = map("AC", 3, "DC", 4, "STC", 1, "ISD", 0, "ESD", 1, "WR", 0, "WF", 1, "GPS", 1, "CP4", 1, "UPS", 0,
                "STCI", Arrays.asList(map("MID", 1, "SID", 1, "ST", "RS232-1", "SN", "OBD")));
        standardTable = new LinkedHashMap<>(realTable);
        standardTable.put("DC", 12);
        standardTable.put("CTE", 1);
        standardTable.put("VN", 1);
        superPassword = "000000";
        initialSuperPassword = "000000";
        tempUnit = 0;
        fences = "[]";
        timeZone = "GMT+08:00";
        gpsUpload = stateUpload = x6Upload = obdUpload = audioTest = false;
        uploadMask = 0;
        taskStepMillis = 200;
        frameMillis = 200;
        pushMillis = 1000;
    }

    /** @return a modifiable map of the given key, value pairs, in order */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> map(Object... keyValues) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], (V) keyValues[i + 1]);
        }
        return m;
    }

    /** yyyyMMdd of today plus the given number of days. */
    static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** @return milliseconds of a "yyyyMMddHHmmss" time, or -1 when it is not one */
    static long time(String s) {
        try {
            return s == null || s.length() != 14 ? -1 : new SimpleDateFormat("yyyyMMddHHmmss").parse(s).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
