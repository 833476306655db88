/*
 * Mutable user profile holding names, initials, an email, a unique id, a display name and a
 * decoded photo, all filled through setters. Only the first and last name, email, display name and
 * photo have getters.
 */
package com.dorvano.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class UserProfile {

  private String uniqueId;
  private String initials;
  private String firstName;
  private String middleName;
  private String lastName;
  private String email;
  private String displayName;
  /**
   * The photo is stored already decoded, so getPhoto returns a Bitmap rather than the bytes that
   * were passed to setPhoto.
   */
  private Bitmap photo;

  public final Bitmap getPhoto() {
    return photo;
  }

  public final String getFirstName() {
    return firstName;
  }

  public final String getDisplayName() {
    return displayName;
  }

  public final String getLastName() {
    return lastName;
  }

  public final String getEmail() {
    return email;
  }

  /**
   * Null bytes clear the photo, and bytes that BitmapFactory cannot decode also leave photo as
   * null.
   */
  public final void setPhoto(final byte[] photo_bytes) {
    if(photo_bytes == null) {
      photo = null;
    } else {
      photo = BitmapFactory.decodeByteArray(photo_bytes, 0, photo_bytes.length);
    }
  }

  public final void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  public final void setInitials(String initials) {
    this.initials = initials;
  }

  public final void setMiddleName(String middleName) {
    this.middleName = middleName;
  }

  public final void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public final void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public final void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public final void setEmail(String email) {
    this.email = email;
  }
}
