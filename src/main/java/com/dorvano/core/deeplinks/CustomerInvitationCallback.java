package com.dorvano.core.deeplinks;

import com.dorvano.client.layout.fragments.customer.HookBlock;
import com.syvonia.jfkit.data.Blocks;

/**
 * Both paths finish the fragment before forwarding the outcome, so it is finished whatever the
 * completion then does.
 */
public final class CustomerInvitationCallback
  implements Blocks.FailureBlock,
             Blocks.SuccessBlock {

  public final HookBlock fragment;
  public final Blocks.Completion completion;

  //region Initializers
  /**
   * Creates callback with specified attributes.
   * @param fragment Object notified whenever the operation ends.
   * @param completion The completion the result is forwarded to.
   */
  public CustomerInvitationCallback(HookBlock fragment, Blocks.Completion completion) {
    this.fragment = fragment;
    this.completion = completion;
  }
  //endregion

  //region Responders
  @Override
  public void a_4(Object value) {
    // The value must be a CustomerInvitationDeepLink; any other type throws before fragment.b
    // runs.
    CustomerInvitationDeepLink deepLink = (CustomerInvitationDeepLink)value;
    fragment.b();
    completion.c(deepLink);
  }

  @Override
  public void i(Throwable error) {
    fragment.b();
    completion.b(error, false);
  }
  //endregion
}
