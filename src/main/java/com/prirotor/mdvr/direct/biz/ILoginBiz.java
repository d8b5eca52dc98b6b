package com.prirotor.mdvr.direct.biz;

import com.garritix.video.view.IBaseBiz;

import java.util.Map;

/**
 * 用户登录接口。
 */
public interface ILoginBiz extends IBaseBiz {

    /**
     * Opens the device handle. The map holds "errorcode" (0 on success) and, on success, the
     * device details read by the login screen.
     */
    Map<String, Object> login(String ip, int port, String userName, String password);

    /**
     * Closes the device handle.
     */
    void logout();
}
