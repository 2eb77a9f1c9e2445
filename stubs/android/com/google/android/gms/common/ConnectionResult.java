// Stand-in for Google Play services base (com.google.android.gms:play-services-base).
// The real library needs Google Play services installed on the phone, which can't be had here.
// Holds only what the app calls.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
