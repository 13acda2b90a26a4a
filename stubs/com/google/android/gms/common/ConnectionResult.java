// Stand-in for Google Play services' ConnectionResult: the outcome of a failed connection.
package com.google.android.gms.common;

/**
 * Unlike the real one, this holds no error code.
 */
public class ConnectionResult {
}
