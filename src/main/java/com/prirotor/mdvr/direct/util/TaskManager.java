/*
 * Holds the device tasks in progress in one static map keyed by task id and shared across the
 * process. A task is registered with addTask, looked up by id while its progress is reported, and
 * dropped with removeTask or removeAll.
 */
package com.prirotor.mdvr.direct.util;

import com.prirotor.mdvr.direct.entity.TaskEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device tasks in progress, by task id. Progress reports arrive on SDK threads, so the map is
 * concurrent.
 */
public class TaskManager {

    private static final Map<Integer, TaskEntity> sTasks = new ConcurrentHashMap<Integer, TaskEntity>();

    private TaskManager() {
    }

    public static void addTask(TaskEntity task) {
        sTasks.put(task.getTaskId(), task);
    }

    public static void removeTask(int taskId) {
        sTasks.remove(taskId);
    }

    /** @return the registered task with this id, or null */
    public static TaskEntity queryProgressByTaskId(int taskId) {
        return sTasks.get(taskId);
    }

    public static void removeAll() {
        sTasks.clear();
    }
}
