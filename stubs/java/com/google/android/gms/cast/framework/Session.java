// Stand-in for Google Cast: a session with a device.
package com.google.android.gms.cast.framework;

public abstract class Session {
  Session() {}
}
