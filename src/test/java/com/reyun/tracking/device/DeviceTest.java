/*
 * Robolectric tests for GpsLocator and ScreenStateMonitor. GpsLocator is a singleton, so setUp
 * clears its private static instance by reflection before each test. locations is the shadow
 * LocationManager: tests use it to set a last-known fix or push live fixes, and live fixes reach
 * listeners only when the main looper is idled. ScreenStateMonitor is fetched per BusinessType,
 * registered on the application with a callback and fed real screen broadcasts.
 */
package com.reyun.tracking.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.reyun.tracking.common.ReYunConst.BusinessType;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        newLocator();
    }

    /**
     * This depends on the field being named instance; if it is renamed, getDeclaredField throws
     * and every test fails in setUp.
     */
    private static void newLocator() throws Exception {
        Field instance = GpsLocator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Stamps the fix with the current wall-clock and elapsed-realtime times, as a real GPS fix
     * carries.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void lastKnownFixIsReadAndKept() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.5, 114.25));
        GpsLocator.getInstance(app).refreshLocation();
        // toString gives "lat|lon", or "unknown" before any fix.
        assertEquals("30.5|114.25", GpsLocator.getInstance(app).toString());

        // A fresh instance still reports the fix, so the value outlives the singleton object that
        // read it.
        newLocator();
        assertEquals("30.5|114.25", GpsLocator.getInstance(app).toString());
    }

    @Test
    public void withoutPermissionStaysUnknown() {
        // Permission is not granted here: a last-known fix exists, yet the locator neither reads
        // it nor registers for updates.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.5, 114.25));
        GpsLocator.getInstance(app).refreshLocation();
        assertEquals("unknown", GpsLocator.getInstance(app).toString());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutFixListensAndTakesFirstFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission but no last-known fix, refreshLocation leaves the value unknown and
        // waits for updates.
        GpsLocator locator = GpsLocator.getInstance(app);
        locator.refreshLocation();
        assertEquals("unknown", locator.toString());

        locations.simulateLocation(fix(22.5, 113.75));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22.5|113.75", locator.toString());

        // After the first fix and a second of main-looper time, a later fix changes nothing and no
        // update listener is left, so the locator takes one fix and then stops listening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        locations.simulateLocation(fix(1.5, 2.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22.5|113.75", locator.toString());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void screenMonitorForwardsBroadcastsUntilUnregistered() {
        List<String> seen = new ArrayList<>();
        ScreenStateMonitor monitor = ScreenStateMonitor.getInstance(BusinessType.Tracking);
        monitor.register(app, new ScreenStateMonitor.ScreenCallback() {
            public void onScreenOn() { seen.add("on"); }
            public void onScreenOff() { seen.add("off"); }
            public void onUserPresent() { seen.add("present"); }
        });
        sendScreenBroadcasts();
        // Callbacks arrive in broadcast order, one for each screen-off, screen-on and user-present
        // intent.
        assertEquals(List.of("off", "on", "present"), seen);

        monitor.unregister(app);
        sendScreenBroadcasts();
        assertEquals(3, seen.size());
        // unregister also drops the per-type instance, so the next getInstance returns a new
        // monitor.
        assertNotSame(monitor, ScreenStateMonitor.getInstance(BusinessType.Tracking));
    }

    private void sendScreenBroadcasts() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Registered receivers only get the broadcasts once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
