/*
 * Each constant pairs a device code with a message resource and a success flag. Both lookups go
 * through find, a linear search over values() that returns the first constant with that code. The
 * codes are unique, so the order of the constants affects only the speed of the search.
 */
package com.prirotor.mdvr.direct.common;

import com.ralvebex.mdvr.direct.R;

/**
 * Result codes of device commands and task reports. parseCode gives the text to show for a code
 * and parseCodeColor whether it is shown in the success colour.
 */
public enum ErrorCode {

    SUCCESS(0, R.string.EXECUTION_SUCCESS, true),
    SEND_DATA_FAILED(2, R.string.send_file_todevice_failed, false),
    OPERATE_OVERTIME(3, R.string.error_operate_overtime, false),
    NOT_SUPPORT_FUNCTION(4, R.string.error_not_support_function, false),
    NAME_OR_PASSWORD_FAILED(5, R.string.username_or_password_error, false),
    FILE_IS_NOT_EXIST(6, R.string.error_file_not_exist, false),
    NO_ENOUGH_HDD(7, R.string.error_no_enough_hdd, false),
    HDD_PROTECT(8, R.string.error_hdd_protect, false),
    VISION_IS_SAME(9, R.string.error_version_same, false),
    MODIFY_INITIAL_PWD(10, R.string.error_modify_initial_pwd, false),
    SAME_NEWPWD_OLDPWD(11, R.string.error_same_newpwd_oldpwd, false),
    SAME_NEWPWD_INITIAL(12, R.string.error_same_newpwd_initial, false),
    /**
     * Marked as success, so a cancelled export is shown in the success colour rather than the
     * failure colour.
     */
    EXPORT_CANCEL(13, R.string.error_export_cancel, true),
    /** The device finished the task; callers fold it into SUCCESS. */
    TASK_COMPLETE(88, R.string.error_task_complete, true),
    /** Local marker for a command that has been sent and has no result yet. */
    EXECUTING(9998, R.string.error_executing, true);

    private final int code;
    private final int resId;
    private final boolean success;

    private ErrorCode(int code, int resId, boolean success) {
        this.code = code;
        this.resId = resId;
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for a code that no constant has; each public method turns that null into its
     * own default.
     */
    private static ErrorCode find(int code) {
        for (ErrorCode e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return null;
    }

    /**
     * @return the string resource id describing code; unknown codes give error_unknown
     */
    public static int parseCode(int code) {
        // parseCode(88) gives error_task_complete, and parseCode(1) gives error_unknown because no
        // constant uses 1.
        ErrorCode e = find(code);
        return e == null ? R.string.error_unknown : e.resId;
    }

    /**
     * @return true when code is shown in the success colour, false for the failure colour
     */
    public static boolean parseCodeColor(int code) {
        // An unknown code counts as a failure: parseCodeColor(1) is false, while
        // parseCodeColor(13) is true.
        ErrorCode e = find(code);
        return e != null && e.success;
    }
}
