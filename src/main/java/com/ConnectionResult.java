// Stand-in for Google Play services' ConnectionResult, under the name the app imports: the outcome of a failed connection.
package com;

public class ConnectionResult {
}
