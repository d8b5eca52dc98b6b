/*
 * Turns a byte count into text: getSize adds up a single file or walks a folder tree recursively,
 * and formatFileSize picks the largest binary unit that fits the size.
 */
package com.prirotor.mdvr.direct.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file or folder as readable text.
 */
public class FileSizeUtil {

    /**
     * @param path a file, or a folder whose files are added up
     * @return e.g. "512B", "1.50KB", "12.34MB", "1.02GB"; "0B" when the path does not exist
     */
    public static String getAutoFileOrFilesSize(String path) {
        return formatFileSize(getSize(new File(path)));
    }

    private static long getSize(File file) {
        // A missing path counts as 0, so it reads 0B.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // null when the folder cannot be read; it then adds nothing to the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static String formatFileSize(long size) {
        // Always two decimals: 2,621,440 bytes divided by 1,048,576 is 2.5, shown as 2.50MB.
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        // Everything from 1024 MB up stays in GB, so 2 TB reads 2048.00GB.
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
