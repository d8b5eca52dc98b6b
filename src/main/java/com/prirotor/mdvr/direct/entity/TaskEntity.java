/*
 * Mutable holder of one task's id, progress and error code. The full constructor sets all three at
 * once, while the empty one leaves them at 0 for the setters.
 */
package com.prirotor.mdvr.direct.entity;

import java.io.Serializable;

/**
 * Progress of one device task, keyed by the task id the device returned. Sent in broadcasts, so
 * it is Serializable.
 */
public class TaskEntity implements Serializable {

    /**
     * Kept fixed so that a serialized instance still reads back after the class gains fields.
     */
    private static final long serialVersionUID = 1L;

    private int taskId;
    /** 0 to 100. */
    private int progress;
    /** 0 while the task runs normally; see ErrorCode. */
    private int errorCode;

    public TaskEntity() {
    }

    /**
     * The order is taskId, progress, errorCode; all three are ints, so swapped arguments still
     * compile.
     */
    public TaskEntity(int taskId, int progress, int errorCode) {
        this.taskId = taskId;
        this.progress = progress;
        this.errorCode = errorCode;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "TaskEntity [taskId=" + taskId + ", progress=" + progress + ", errorCode=" + errorCode + "]";
    }
}
