package com.cisco.sereno;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Session {

    @Test
    public void loginOpensTheDeviceList() {
        MainActivity main = login();
        assertEquals("Devices (5)", main.getTitle().toString());
        assertEquals("3.2.1", LoginActivity.serverVersion);
    }
}
