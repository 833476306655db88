/*
 * Holds the two theme colour strings for the workflows screen and prints them through a shared
 * formatter.
 */
package com.dorvano.client.workflows;

import com.syvonia.jfkit.data.Strings;

import format.ToStringFunction;

public final class ThemeParameters {
  private static final String THEME_KEY = "WorkflowsActivity.Parameters.Theme";

  private static final String PRIMARY_COLOR_KEY = "primaryColor";

  private static final String SECONDARY_COLOR_KEY = "secondaryColor";

  public final String primaryColor;

  public final String secondaryColor;

  public ThemeParameters(String primaryColor, String secondaryColor) {
    this.primaryColor = primaryColor;
    this.secondaryColor = secondaryColor;
  }

  @Override
  public final String toString() {
    // Strings.c gets the fixed THEME_KEY tag and a ToStringFunction bound to this instance, so the
    // text is labelled with that tag.
    return Strings.c(THEME_KEY, new ToStringFunction(3, this));
  }
}
