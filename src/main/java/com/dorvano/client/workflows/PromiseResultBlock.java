/*
 * Adapts success and failure blocks to a React Native promise: success resolves it with the value
 * cast to String, failure rejects it with the throwable.
 */
package com.dorvano.client.workflows;

import com.facebook.react.bridge.Promise;
import com.syvonia.jfkit.data.Blocks;

public final class PromiseResultBlock implements Blocks.SuccessBlock, Blocks.FailureBlock {

  public final Promise promise;

  public PromiseResultBlock(Promise promise) {
    this.promise = promise;
  }

  @Override
  public void a_4(Object value) {
    promise.resolve((String) value);
  }

  @Override
  public void i(Throwable throwable) {
    promise.reject(throwable);
  }
}
