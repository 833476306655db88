/*
 * Lets the request proceed, then returns the response with its body replaced by a ParcelCreator.
 * The ParcelCreator wraps the original body and a RequestTiming built from this interceptor's tag,
 * context and request id. The timing therefore starts when the response has arrived, not when the
 * request was sent.
 */
package app.bridge;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ProgressInterceptor implements Interceptor {
   public final String tag;
   public final ReactApplicationContext reactContext;
   public final int requestId;

   public ProgressInterceptor(String tag, ReactApplicationContext reactContext, int requestId) {
      this.tag = tag;
      this.reactContext = reactContext;
      this.requestId = requestId;
   }

   @Override
   public final Response intercept(Interceptor.Chain chain) throws IOException {
      Response response = chain.proceed(chain.request());
      ResponseBody body = response.body();
      // A response without a body fails with IllegalStateException rather than passing through
      // unwrapped.
      if (body == null) {
         throw new IllegalStateException("Required value was null.");
      }
      RequestTiming timing = new RequestTiming(this.tag, this.reactContext, this.requestId);
      ParcelCreator wrappedBody = new ParcelCreator(body, timing);
      return response.newBuilder().body(wrappedBody).build();
   }
}
