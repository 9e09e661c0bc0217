package com.drabevan.android;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ServiceController;

import java.util.TimeZone;

/** Each test runs on a device as a phone has it (TestData.device), its clock on UTC. */
abstract class DeviceTest {
    private ServiceController<DownloadService> downloadService;

    @Before
    public void setUpDevice() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        downloadService = TestData.device();
    }

    @After
    public void tearDownDevice() {
        downloadService.destroy();
    }
}
