// Stand-in for SoLoader: the members this app calls. SoLoader (com.facebook.soloader:soloader) is served, but its
// init needs the app's native library directory, which a JVM host has not (it throws there). No native library is
// loaded here: init only keeps the mapping of library names.
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

/** Loads the native libraries of an app. */
public final class SoLoader {

  private static ExternalSoMapping externalSoMapping;

  private SoLoader() {
  }

  public static synchronized void init(Context context, ExternalSoMapping mapping) throws IOException {
    externalSoMapping = mapping;
  }
}
