/*
 * Mutable set of optional style values compared by value: eight Integer fields and two Image
 * fields. equals checks each field with Objects.equals, so null matches null, and it accepts
 * subclasses. hashCode sums all ten field hashes, with null counting 0. The fields are public and
 * mutable, so changing one while the object sits in a hash-based collection changes its hash.
 */
package com.dorvano.client.application;

import com.syvonia.jfkit.data.Image;

import java.util.Objects;

public class StyleProfile
    implements Cloneable {

  public Integer colorPrimary;
  public Image backgroundImage;
  public Integer margin;
  public Integer spacing;
  public Integer radius;
  public Image iconImage;
  public Integer width;
  public Integer height;
  public Integer offsetX;
  public Integer offsetY;

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof StyleProfile) {
      StyleProfile profile;

      profile = (StyleProfile) obj;
      if (!Objects.equals(colorPrimary, profile.colorPrimary)) {
        return false;
      }
      if (!Objects.equals(margin, profile.margin)) {
        return false;
      }
      if (!Objects.equals(spacing, profile.spacing)) {
        return false;
      }
      if (!Objects.equals(radius, profile.radius)) {
        return false;
      }
      if (!Objects.equals(width, profile.width)) {
        return false;
      }
      if (!Objects.equals(height, profile.height)) {
        return false;
      }
      if (!Objects.equals(offsetX, profile.offsetX)) {
        return false;
      }
      if (!Objects.equals(offsetY, profile.offsetY)) {
        return false;
      }
      // Image comparison relies on Image.equals, and both images are checked only after the eight
      // Integer fields match.
      if (!Objects.equals(backgroundImage, profile.backgroundImage)) {
        return false;
      }
      return Objects.equals(iconImage, profile.iconImage);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    // Summing makes the hash order-independent: width=2, height=3 and width=3, height=2 give equal
    // hashes although equals is false. Such collisions are allowed; only equal profiles must hash
    // alike.
    return Objects.hashCode(colorPrimary) + Objects.hashCode(backgroundImage) + Objects.hashCode(margin) + Objects.hashCode(spacing)
        + Objects.hashCode(radius) + Objects.hashCode(iconImage) + Objects.hashCode(width) + Objects.hashCode(height)
        + Objects.hashCode(offsetX) + Objects.hashCode(offsetY);
  }
}
