// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which
// Maven Central does not serve. Holds only what the app calls.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
