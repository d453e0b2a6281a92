/*
 * Checks the preference helpers under Robolectric, which starts each test with empty shared
 * preferences. The tests cover saved logins (one entry per user name, one default), the current
 * user (kept until deleted), and settings defaults. They also check that "initialised" markers,
 * the traffic counter and the settings they sit beside are written and cleared independently.
 */
package com.talnorex.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talnorex.entity.LoginBean;
import com.talnorex.entity.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * What the preferences shared by the login, task and settings screens keep.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every login is saved as the default, so setLoginList must clear the flag on the other
     * entries.
     */
    private void login(String name, String password) {
        LoginBean b = new LoginBean();
        b.setUserName(name);
        b.setPassword(password);
        b.setDefault(true);
        UserInfoPreferences.setLoginList(context, b);
    }

    /**
     * Keys the saved logins by user name for lookups.
     */
    private Map<String, LoginBean> saved() {
        Map<String, LoginBean> byName = new HashMap<>();
        for (LoginBean b : UserInfoPreferences.getLoginList(context)) byName.put(b.getUserName(), b);
        return byName;
    }

    @Test
    public void savedLoginsKeepOneEntryAUserAndOneDefault() {
        login("driver1", "111");
        login("driver2", "222");
        assertEquals(2, saved().size());
        // driver2 was saved last, so it takes the default from driver1.
        assertFalse(saved().get("driver1").isDefault());
        assertTrue(saved().get("driver2").isDefault());

        // The same user again: no second entry, the new password kept, the default moves back.
        login("driver1", "123");
        assertEquals(2, saved().size());
        assertEquals("123", saved().get("driver1").getPassword());
        assertTrue(saved().get("driver1").isDefault());
        assertFalse(saved().get("driver2").isDefault());
    }

    @Test
    public void currentUserIsKeptUntilDeleted() {
        // Nothing is saved yet, so the getter gives null rather than an empty user.
        assertNull(UserInfoPreferences.getmUserInfo(context));
        UserBean user = new UserBean();
        user.setUser_id("u1");
        user.setCar_id("c1");
        UserInfoPreferences.setmUserInfo(context, user);
        assertEquals("c1", UserInfoPreferences.getmUserInfo(context).getCar_id());
        // After the delete the getter is back to null.
        UserInfoPreferences.delmUserInfo(context);
        assertNull(UserInfoPreferences.getmUserInfo(context));
    }

    @Test
    public void settingsDefaultsAndSeparateInitMarkers() {
        // Before anything is saved only the photo prompt is on.
        assertTrue(SettingPreferences.getTipsPhoto(context));
        assertFalse(SettingPreferences.getIsAutoRoute(context));
        assertFalse(SettingPreferences.getIsVehicleGps(context));
        assertFalse(SettingPreferences.getIsUploadRecordInWifi(context));
        // Before the marker is set, the must-do setting is off.
        assertFalse(SettingPreferences.getMustDoneWorkNumber(context));

        // An "initialised" marker never changes the setting it marks, nor the other way round.
        SettingPreferences.setInitMustDoneWorkNumber(context, true);
        SettingPreferences.setIsUploadRecordInWifi(context, true);
        // Setting the init marker to true still leaves the must-do setting false.
        assertFalse(SettingPreferences.getMustDoneWorkNumber(context));
        // Setting the upload-in-wifi value still leaves its init marker false.
        assertFalse(SettingPreferences.getInitIsUploadRecordInWifi(context));
        SettingPreferences.setTipsPhoto(context, false);
        assertFalse(SettingPreferences.getTipsPhoto(context));

        // The traffic counter shares the settings file; clearing it leaves the settings.
        NetrafficPreference.setNetraffic(context, 42L);
        NetrafficPreference.clearNetraffic(context);
        // After a clear the counter reads 0, not the 42 written before.
        assertEquals(0, NetrafficPreference.getNetraffic(context));
        assertTrue(SettingPreferences.getIsUploadRecordInWifi(context));
        // Both were written before the clear and still read true.
        assertTrue(SettingPreferences.getInitMustDoneWorkNumber(context));
    }
}
