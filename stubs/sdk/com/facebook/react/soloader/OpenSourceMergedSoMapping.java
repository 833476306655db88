// Stand-in for React Native's OpenSourceMergedSoMapping (react-android is not served): the members this app calls.
// React Native's native libraries are not here, so no library name is merged into another.
package com.facebook.react.soloader;

import com.facebook.soloader.ExternalSoMapping;

/** Maps the names of React Native's native libraries to the merged library that holds them. */
public final class OpenSourceMergedSoMapping implements ExternalSoMapping {

  public static final OpenSourceMergedSoMapping INSTANCE = new OpenSourceMergedSoMapping();

  private OpenSourceMergedSoMapping() {
  }

  @Override
  public String mapLibName(String libraryName) {
    return libraryName;
  }

  @Override
  public void invokeJniOnload(String libraryName) {
  }
}
