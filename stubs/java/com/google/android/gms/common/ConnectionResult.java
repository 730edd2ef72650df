/*
 * Stand-in for Google Play services' ConnectionResult (its services run only inside the Google
 * Play services app, which this host lacks): the one result code the app reads.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
