/*
 * Immutable key that pairs an image Uri with the TextRange that owns it. Two keys are equal only
 * when both owner and uri match, and the hash is the sum of their hashes, so equal keys always
 * hash alike.
 */
package com.dorvano.data;

import android.net.Uri;

import java.util.Objects;

public final class ImageKey {
  public final TextRange owner;
  public final Uri uri;

  @Override
  public final boolean equals(Object obj) {
    if(obj instanceof ImageKey == false) {
      return false;
    } else if(this == obj) {
      return true;
    } else {
      final ImageKey other = (ImageKey) obj;
      if(!Objects.equals(owner, other.owner)) {
        return false;
      }
      if(!Objects.equals(uri, other.uri)) {
        return false;
      }
      return  true;
    }
  }

  @Override
  public final int hashCode() {
    int return_value = Objects.hashCode(owner);
    return_value += Objects.hashCode(uri);
    return return_value;
  }

  public ImageKey(final Uri uri, final TextRange owner) {
    this.owner = owner;
    this.uri = uri;
  }
}
