/*
 * Stand-in for Google Play services' exception (see AdvertisingIdClient): Play services are
 * present but need an update or to be enabled.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
