/*
 * Stand-in for Google Play services' exception (see AdvertisingIdClient): Play services are
 * missing on this device; errorCode says why.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
