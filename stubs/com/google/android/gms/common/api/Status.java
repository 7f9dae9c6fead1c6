// Stand-in for Play services' Status: status code a, message b, resolution c.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
    public final int a;
    public final String b;
    public final PendingIntent c;

    public Status(int statusCode, String statusMessage, PendingIntent resolution) {
        this.a = statusCode;
        this.b = statusMessage;
        this.c = resolution;
    }
}
