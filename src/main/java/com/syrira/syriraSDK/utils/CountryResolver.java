/*
 * Finds a country as a Locale that holds only a country code. detectCountry takes the last known
 * location, choosing providers by which location permission is held, and asks Geocoder for one
 * address. If no country comes back, it uses countryFromTelephony, which tries the SIM country and
 * then the network country. lastLocation is cleared on each call and afterwards holds whatever
 * location was found, or null.
 */
package com.syrira.syriraSDK.utils;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.syrira.syriraSDK.utils.log.Logger2;

import java.util.List;
import java.util.Locale;

/**
 * Resolves a country code for a user using the device location or, failing that,
 * the SIM or network country. Returns null if neither is available.
 */
public final class CountryResolver {
    private final Context context;
    private final Geocoder geocoder;
    private final TelephonyManager telephonyManager;
    public LocationManager locationManager;
    public Location lastLocation;

    public CountryResolver(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    /**
     * Accepts only two-character codes, and Locale upper-cases them, so "de" becomes "DE". Any
     * exception yields null.
     */
    private static String countryFromTelephony(TelephonyManager manager) {
        try {
            if (manager != null) {
                String countryCodeNetwork = manager.getSimCountryIso();
                if (countryCodeNetwork != null && countryCodeNetwork.length() == 2) {
                    return new Locale("", countryCodeNetwork).getCountry();
                } else if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    countryCodeNetwork = manager.getNetworkCountryIso();
                    if (countryCodeNetwork != null && countryCodeNetwork.length() == 2) {
                        return new Locale("", countryCodeNetwork).getCountry();
                    }
                }
            }
        } catch (Exception e) {
            // IGNORE
        }
        return null;
    }

    public final Locale detectCountry() {
        lastLocation = null;
        try {
            // From API 23, permissions are checked before any provider is read. Fine location
            // tries GPS and falls back to the network provider, while coarse location reads only
            // the network provider.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (SyriraUtils.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation == null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                } else if (SyriraUtils.isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else {
                // Below API 23, providers are read without a permission check, and a
                // SecurityException from GPS falls back to the network provider.
                try {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation == null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                } catch (SecurityException e) {
                    // Fall back to the network provider alone
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }

        } catch (SecurityException e) {
            // Also covers a SecurityException from the inner fallback, which leaves only the
            // telephony route.
            lastLocation = null;
        }

        if (lastLocation != null) {
            try {
                // Asks for a single address. Any Geocoder exception is logged and falls through to
                // telephony.
                List<Address> addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    String countryCode = addresses.get(0).getCountryCode();
                    if (countryCode != null) {
                        // Geocoder codes are used as returned, without the two-character check
                        // that telephony values get.
                        return new Locale("", countryCode);
                    }
                }
            } catch (Exception e) {
                Logger2.log("Country: geocoder service not available");
            }
        }
        String telephonyCountry = countryFromTelephony(telephonyManager);
        return telephonyCountry != null ? new Locale("", telephonyCountry) : null;
    }
}
