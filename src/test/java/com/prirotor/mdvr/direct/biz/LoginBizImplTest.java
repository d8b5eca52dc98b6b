package com.prirotor.mdvr.direct.biz;

import static org.junit.Assert.assertEquals;

import com.dvr.net.Recorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Logs in through LoginBizImpl to the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginBizImplTest {

    @After
    public void tearDown() {
        new LoginBizImpl().logout();
        Recorder.instance.reset();
    }

    @Test
    public void loginReadsChannelCountAndLevel() {
        Recorder.instance.channels = 8;
        Map<String, Object> result = new LoginBizImpl().login("192.168.001.001", 6688, "guest", "guest");
        assertEquals(0, result.get("errorcode"));
        assertEquals(8, result.get("channel"));
        assertEquals(3, result.get("level"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        // A bad password comes back as the recorder's WRONG_USER_OR_PASSWORD code in "errorcode",
        // not as an exception.
        Map<String, Object> result = new LoginBizImpl().login("127.0.0.1", 6688, "admin", "nope");
        assertEquals(Recorder.WRONG_USER_OR_PASSWORD, result.get("errorcode"));
    }
}
