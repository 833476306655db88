/*
 * Hands native library lookups to an e_2 over the application's native library directory, and a
 * rebuilds that e_2 from a given Context with bit 1 added.
 */
package com.facebook.soloader;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;

/** Loads native libraries from the application's native library directory. */
public final class ApplicationSoSource extends u_2 implements t_2 {

  public e_2 soSource;
  public final int flags;

  public ApplicationSoSource(Context context, int flags) {
    this.flags = flags;
    soSource =
        new e_2(
            new File(context.getApplicationInfo().nativeLibraryDir), flags);
  }

  /**
   * Bit 1 is ORed into the constructor's flags, so flags 4 yields 5 on every call.
   */
  @Override
  public final u_2 a(Context context) {
    // Recreate the directory source with flag 1 added.
    soSource =
        new e_2(
            new File(context.getApplicationInfo().nativeLibraryDir),
            flags | 1);
    return this;
  }

  @Override
  public final void d(int loadFlags) {
    // Nothing to prepare.
  }

  @Override
  public final String b() {
    return "ApplicationSoSource";
  }

  @Override
  public final int c(String soName, int loadFlags, StrictMode.ThreadPolicy bypassPolicy) {
    // Lookups use whichever soSource was last installed by a.
    return soSource.c(soName, loadFlags, bypassPolicy);
  }

  @Override
  public final String toString() {
    // Wraps the current source's description.
    return "ApplicationSoSource[" + soSource.toString() + "]";
  }
}
