/*
 * Handler that acts on a message by its what code. Code 2 passes Status.h to d on the
 * BasePendingResult carried in obj. Code 1 expects a Pair whose first element is null. Any other
 * code is logged through Log.wtf with a new Exception, so the log holds a stack trace.
 */
package connection;

import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import support.ResultLogger;

import handler.BaseHandler;

import api.Result;

import text.StringUtils;

public final class ResultHandler extends BaseHandler {
  @Override
  public final void handleMessage(Message msg) {
    int messageType = msg.what;
    switch (messageType) {
      case 1: {
        Pair response = (Pair) msg.obj;
        // a non-null callback cannot be delivered here
        if (response.first != null) {
          throw new ClassCastException();
        }
        Result result = (Result) response.second;
        try {
          throw null;
        } catch (RuntimeException e) {
          ResultLogger logger = BasePendingResult.l;
          throw e;
        }
      }
      case 2: {
        BasePendingResult result = (BasePendingResult) msg.obj;
        result.d(Status.h);
        return;
      }
      default: {
        // The logged text includes the unhandled code.
        Log.wtf("BasePendingResult", StringUtils.concat(messageType, "Don't know how to handle message: "), new Exception());
        return;
      }
    }
  }

  /**
   * The looper and checkTiming go straight to BaseHandler.
   */
  public ResultHandler(Looper looper, int checkTiming) {
    super(looper, checkTiming);
  }
}
