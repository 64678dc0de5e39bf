package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request (play-services-location 8.4.0 is not
 * served). Splash only declares a field of this type.
 */
public class LocationRequest {
}
