/*
 * A static holder of two shared executors, plus pass-through registration of device callback
 * listeners. Work is handed in through executeSingle or executeMulti. cancelAllTask swaps in a new
 * multi pool, so tasks handed in after a cancel start on the fresh pool.
 */
package com.garritix.video.view;

import com.dvr.net.IRegisterIOTCListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the biz classes, and the app's background executors. Device commands that must not
 * overlap run one at a time on the single executor; queries and progress loops run on the
 * multi executor.
 */
public class BaseBiz implements IBaseBiz {

    /** Port of the recorder's web pages (plain HTTP). */
    private static final int WEB_PORT = 80;

    private static ExecutorService sSingleExe = Executors.newSingleThreadExecutor();
    private static ExecutorService sMultiExe = Executors.newCachedThreadPool();

    public static synchronized ExecutorService getSingleExe() {
        return sSingleExe;
    }

    public static synchronized ExecutorService getMultiExe() {
        return sMultiExe;
    }

    public static void executeSingle(Runnable runnable) {
        getSingleExe().execute(runnable);
    }

    /**
     * Always asks the synchronized getter for the pool, so a call right after cancelAllTask lands
     * on the replacement, not the shut-down pool.
     */
    public static void executeMulti(Runnable runnable) {
        getMultiExe().execute(runnable);
    }

    /**
     * Stops the work of the multi executor (running tasks are interrupted, queued ones dropped)
     * and starts a fresh one. The single executor is left to finish its queue, so a logout just
     * queued there still closes the device handle.
     */
    public static synchronized void cancelAllTask() {
        // Tasks that ignore interruption keep running to their end on the old pool's threads.
        sMultiExe.shutdownNow();
        sMultiExe = Executors.newCachedThreadPool();
    }

    /** The listener receives the device's callbacks until it is unregistered. */
    public static void registerIOTCListener(IRegisterIOTCListener listener) {
        mDvrNet.registerIOTCListener(listener);
    }

    public static void unregisterIOTCListener(IRegisterIOTCListener listener) {
        mDvrNet.unregisterIOTCListener(listener);
    }

    public static int getWebPort() {
        return WEB_PORT;
    }
}
