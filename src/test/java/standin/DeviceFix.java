/*
 * Puts the emulated device's GPS fix where the map code, after its WGS-84 to GCJ-02 shift, reports
 * the requested GCJ-02 point.
 */
package standin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the device's GPS fix (WGS-84) at a GCJ-02 point, as the map stand-ins then report it. */
public final class DeviceFix {

    private DeviceFix() {
    }

    public static void at(double gcjLatitude, double gcjLongitude) {
        double[] shifted = Coords.wgsToGcj(gcjLatitude, gcjLongitude);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 2*gcj - shifted is gcj minus the shift at that point: if shifted latitude is gcj +
        // 0.002, the fix is gcj - 0.002.
        fix.setLatitude(2 * gcjLatitude - shifted[0]);
        fix.setLongitude(2 * gcjLongitude - shifted[1]);
        fix.setTime(System.currentTimeMillis());
        // GPS is enabled first, so the fix arrives on an enabled provider.
        shadowOf(lm).simulateLocation(fix);
    }
}
