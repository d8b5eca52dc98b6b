package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    @Test
    public void loginFromLauncherFillsAppAndOpensMain() {
        MainActivity main = AppTestSupport.login("192.168.1.1", "admin", "admin");
        MyApp app = (MyApp) main.getApplication();
        assertEquals("192.168.1.1", app.getIp());
        assertEquals(4, app.getChannel());
    }
}
