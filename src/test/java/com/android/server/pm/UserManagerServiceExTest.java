/*
 * Tests the user-manager service after a simulated system-server boot run under Robolectric. setUp
 * boots the services, checks that the user service holds the same package service that was
 * registered under "package", and grants MANAGE_USERS. The tests cover three cases: a new guest
 * user's files, directories, broadcast and property reset; refusal by the Mdm policy object and by
 * the user cap; and the SecurityException thrown once the permission is denied. Every test depends
 * on setUp, because both users and the granted permission come from it.
 */
package com.android.server.pm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.Environment;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserManager;

import com.lge.cappuccino.Mdm;
import com.lge.example.SystemServerStart;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class UserManagerServiceExTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UserManagerService users;

    @Before
    public void setUp() {
        // The boot result is looked up by service name, and the instanceof check fails the test
        // early if the package service is not the extended implementation.
        Object pm = SystemServerStart.boot(app).get("package");
        assertTrue(pm instanceof PackageManagerServiceEx);
        users = UserManagerService.getInstance();
        // assertSame checks identity, not equality, so the user service must be wired to this
        // boot's package service and not to a second copy.
        assertSame(pm, users.mPm);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_USERS);
    }

    @Test
    public void createsAUserWithItsFilesAndBroadcast() throws Exception {
        SystemProperties.set("persist.sys.theme10", "dark");
        UserInfo user = users.createUser("Guest", UserInfo.FLAG_GUEST);
        // The first user created after a fresh boot is expected to receive id 10, and partial must
        // already be false when createUser returns.
        assertEquals(10, user.id);
        assertFalse(user.partial);
        File dir = new File(Environment.getDataDirectory(), "system/users");
        // Both the shared user list and the per-user 10.xml are read straight from disk, so these
        // checks pass only once the service has written them.
        assertTrue(new String(Files.readAllBytes(new File(dir, "userlist.xml").toPath())).contains("id=\"10\""));
        String xml = new String(Files.readAllBytes(new File(dir, "10.xml").toPath()));
        assertTrue(xml.contains("partial=\"false\"") && xml.contains("<name>Guest</name>"));
        assertTrue(new File(Environment.getDataDirectory(), "user/10").isDirectory());
        assertTrue(Environment.getUserSystemDirectory(10).isDirectory());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Boot also sends broadcasts, so only the newest one is checked as the USER_ADDED for id
        // 10.
        Intent added = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_USER_ADDED, added.getAction());
        assertEquals(10, added.getIntExtra(Intent.EXTRA_USER_HANDLE, -1));
        assertEquals("", SystemProperties.get("persist.sys.theme10"));
        assertNotNull(users.mUserRestrictions.get(10));
    }

    @Test
    public void devicePolicyAndUserCapStopNewUsers() {
        // A policy object with multi-user disallowed is installed as the singleton; the finally
        // block resets it to null so the loop below and later tests are not blocked too.
        Mdm mdm = new Mdm();
        mdm.mAllowMultiUser = false;
        Mdm.setInstance(mdm);
        try {
            assertNull(users.createUser("Blocked", 0));
        } finally {
            Mdm.setInstance(null);
        }
        // Creates 23 more users (i runs from 1 to 23) that must all succeed; after that the cap is
        // reached and the next createUser returns null instead of throwing.
        for (int i = 1; i < 24; i++) {
            assertNotNull(users.createUser("User" + i, 0));
        }
        assertTrue(users.isUserLimitReachedLocked());
        assertNull(users.createUser("TooMany", 0));
    }

    @Test(expected = SecurityException.class)
    public void onlyUserManagersCreateUsers() {
        // Both the permission denial and a non-system calling uid are set, and createUser is then
        // expected to throw SecurityException.
        shadowOf(app).denyPermissions(Manifest.permission.MANAGE_USERS);
        ShadowBinder.setCallingUid(10123);
        users.createUser("Nobody", 0);
    }
}
