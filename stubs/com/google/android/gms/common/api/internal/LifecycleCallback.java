// Stand-in for Play services' LifecycleCallback.
package com.google.android.gms.common.api.internal;

public class LifecycleCallback {
}
