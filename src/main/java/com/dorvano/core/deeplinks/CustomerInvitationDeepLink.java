package com.dorvano.core.deeplinks;

import android.net.Uri;

/**
 * Deep links for customer invitation purposes.
 */
public final class CustomerInvitationDeepLink extends DeepLink {

  public final String source;

  //region Initializers
  /**
   * Creates deep link instance from specified content uri.
   * @param uri Uri object representing the content uri to retrieve invitation data from.
   * @param source Identifier naming the source of the deep link.
   */
  public CustomerInvitationDeepLink(Uri uri, String source) {
    super(uri);
    this.source = source;
  }
  //endregion

  @Override
  public final String getLogTagPrefix() {
    return "CustomerInvitationDeepLink";
  }

  /**
   * Returns whether the customer invitation can be extracted from the deep link.
   */
  public final boolean isValid() {
    String companyCode = getQueryParameter("company", "c");
    String identityToken = getQueryParameter("identity", "i");
    String pid = getQueryParameter("p");
    return !((companyCode == null ? "" : companyCode).isEmpty()
      && (identityToken == null ? "" : identityToken).isEmpty()
      && (pid == null ? "" : pid).isEmpty());
  }
}
