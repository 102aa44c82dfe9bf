/*
 * Tests the per-user master-sync calls of the content service through its IContentServiceEx
 * binder, as looked up after booting the services. The first test grants the sync and cross-user
 * permissions, then checks that each user keeps its own value and that an installed Mdm instance,
 * which lists a disabled service, blocks turning sync on while still letting it be turned off. The
 * second test grants no permission and expects reads to be refused.
 */
package com.android.server.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.ServiceManager;
import android.provider.Settings;

import com.lge.cappuccino.Mdm;
import com.lge.example.SystemServerStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentServiceExTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IContentServiceEx content;

    @Before
    public void setUp() {
        SystemServerStart.boot(app);
        content = IContentServiceEx.Stub.asInterface(ServiceManager.getService("content"));
    }

    @Test
    public void masterSyncPerUserWithTheDevicePolicyBlock() throws Exception {
        shadowOf(app).grantPermissions("android.permission.READ_SYNC_SETTINGS",
                "android.permission.WRITE_SYNC_SETTINGS",
                "android.permission.INTERACT_ACROSS_USERS_FULL");
        // Sync is on by default, and turning it off for user 10 leaves user 0 on.
        assertTrue(content.getMasterSyncAutomaticallyAsUser(10));
        content.setMasterSyncAutomaticallyAsUser(false, 10);
        assertFalse(content.getMasterSyncAutomaticallyAsUser(10));
        assertTrue(content.getMasterSyncAutomaticallyAsUser(0));
        Mdm mdm = new Mdm();
        // With this service name listed as disabled, turning sync on for user 10 has no effect,
        // while turning it off for user 0 still works.
        mdm.mDisabledSystemServices.add("LGMDMEmailUIAdapter");
        Mdm.setInstance(mdm);
        try {
            content.setMasterSyncAutomaticallyAsUser(true, 10);
            assertFalse(content.getMasterSyncAutomaticallyAsUser(10));
            content.setMasterSyncAutomaticallyAsUser(false, 0);
            assertFalse(content.getMasterSyncAutomaticallyAsUser(0));
        } finally {
            // Mdm is a process-wide instance, so it is removed in finally to keep it from
            // affecting later tests.
            Mdm.setInstance(null);
        }
    }

    @Test(expected = SecurityException.class)
    public void readingNeedsThePermission() throws Exception {
        // No permission is granted in this test, so the read throws.
        content.getMasterSyncAutomaticallyAsUser(0);
    }
}
