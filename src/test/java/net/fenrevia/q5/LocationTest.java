/*
 * Checks the home tab's location from GPS fix to screen and server: after logging in and granting
 * fine, coarse and background location, clicking tvLoc on the main screen must post a notification
 * with a large icon, and a simulated GPS fix must show as latitude,longitude in tvLoc and be
 * stored on the server under the logged-in user's id.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import net.fenrevia.libroot.http.ApiClient;
import net.fenrevia.q5.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The courier's location on the home tab: from the device's GPS to the tab's text and the stand-in server. */
public class LocationTest extends AppTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)       // decodes the logo as the device does
    public void homeTabShowsAndUploadsTheGpsLocation() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainActivity main = MainScreenTest.openMain();
        click(main, R.id.tvLoc);
        assertNotNull(shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0).getLargeIcon());
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(22.5431);
        gps.setLongitude(113.9345);
        // The fix goes through the shadow LocationManager; getText returns a CharSequence, hence
        // contentEquals below.
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(gps);
        TextView loc = main.findViewById(R.id.tvLoc);
        waitFor(() -> "22.5431,113.9345".contentEquals(loc.getText()));
        // The upload lands apart from the text update, so its record is waited for before
        // lastLocation is read.
        waitFor(() -> server.find("empLocations", "userId", ApiClient.getInfoUser().getId()) != null);
        assertEquals("22.5431,113.9345", server.find("empLocations", "userId", ApiClient.getInfoUser().getId()).getString("lastLocation"));
    }
}
