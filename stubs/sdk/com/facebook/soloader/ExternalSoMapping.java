// Stand-in for SoLoader's ExternalSoMapping: the members this app calls. SoLoader (com.facebook.soloader:soloader) is
// served, but its init needs the app's native library directory, which a JVM host has not (it throws there).
package com.facebook.soloader;

/** Maps a native library name to the library that holds it, and runs its JNI_OnLoad. */
public interface ExternalSoMapping {

  String mapLibName(String libraryName);

  void invokeJniOnload(String libraryName);
}
