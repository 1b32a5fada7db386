// Stand-in for AMap's location service (not available here): reports the device's last known location and its Geocoder address.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Reports once, at once, to the listener. */
    public void startLocation() {
        AMapLocation location = locate();
        if (listener != null) listener.onLocationChanged(location);
    }

    // Each start reports once, so there is nothing running to stop.
    public void stopLocation() {
    }

    public void onDestroy() {
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            // Only reads each provider's last known fix and keeps the newest, never asking for a
            // new one, whereas AMap's client actively locates. With no cached fix this reports an
            // error even on a device that could locate.
            for (String provider : manager.getAllProviders()) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "缺少定位权限");
        }
        if (last == null) return new AMapLocation(1, "无法获取当前位置");
        AMapLocation location = new AMapLocation(last);
        if (option.needAddress) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.province = a.getAdminArea();
                    location.city = a.getLocality();
                    location.district = a.getSubLocality();
                    location.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                }
            } catch (IOException e) {
                // No geocoding service: the location is reported without an address.
            }
        }
        return location;
    }
}
