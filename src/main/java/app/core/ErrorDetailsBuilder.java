/*
 * Flattens a throwable into a three-element list. A ChannelError gives its code, its message and
 * null. Any other throwable gives its toString, its simple class name, and text combining the
 * cause with the Android stack trace.
 */
package app.core;

import android.util.Log;

import java.util.ArrayList;

import app.messaging.ChannelError;

public abstract class ErrorDetailsBuilder {
  public static ArrayList describeThrowable(Throwable th) {
    ArrayList arrayList = new ArrayList(3);
    if (th instanceof ChannelError) {
      ChannelError error = (ChannelError) th;
      arrayList.add(error.code);
      arrayList.add(error.getMessage());
      // The null keeps the list at three entries, so both branches return the same shape.
      arrayList.add(null);
    } else {
      arrayList.add(th.toString());
      arrayList.add(th.getClass().getSimpleName());
      StringBuilder sb = new StringBuilder("Cause: ");
      sb.append(th.getCause());
      sb.append(", Stacktrace: ");
      sb.append(Log.getStackTraceString(th));
      arrayList.add(sb.toString());
    }
    return arrayList;
  }
}
