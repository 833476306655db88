package app.bridge;

import com.facebook.react.bridge.ReactApplicationContext;

import xn.d0;
import xn.e0_2;
import xn.f0_2;
import xn.t_2;

public final class ProgressInterceptor implements t_2 {
   public final String tag;
   public final ReactApplicationContext reactContext;
   public final int requestId;

   public ProgressInterceptor(String tag, ReactApplicationContext reactContext, int requestId) {
      this.tag = tag;
      this.reactContext = reactContext;
      this.requestId = requestId;
   }

   @Override
   public final e0_2 a(co.e_2 chain) {
      e0_2 response = chain.b(chain.e);
      f0_2 body = response.g;
      // A response with no body cannot be wrapped, so this fails instead of passing an unwrapped
      // response on.
      if (body == null) {
         throw new IllegalStateException("Required value was null.");
      }
      // Timing starts after chain.b returns, not when the request was sent.
      RequestTiming timing = new RequestTiming(this.tag, this.reactContext, this.requestId);
      ParcelCreator wrappedBody = new ParcelCreator(body, timing);
      d0 builder = response.m();
      builder.g = wrappedBody;
      return builder.a();
   }
}
