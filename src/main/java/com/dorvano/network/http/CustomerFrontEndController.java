/*
 * Customer-side front-end client whose base URL is the given server URL combined with the "fecli"
 * part, adding a quote-photo call on top of the inherited chat photo upload. sendQuoteImage builds
 * the message JSON itself and then delegates to sendChatPhoto, which compresses the bitmap to JPEG
 * and posts it with the message to "chatphoto".
 */
package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.net.Uri;

import app.callbacks.AppLog;
import app.device.IsoDateConverter;

import com.dorvano.network.utilities.ApiEndpoints;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;

import errors.ErrorCode;
import errors.ErrorFactory;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomerFrontEndController extends FrontEndController
{
  /**
   * Default value.
   */
  public static final int DEFAULT_VALUE = 0;

  //****************************************************************************
  //*************** INITIALIZATION
  //****************************************************************************

  /**
   * Class constructor.
   *
   * @param baseUri The server base url to use with HTTP messaging.
   */
  public CustomerFrontEndController(Uri baseUri)
  {
    super(ApiEndpoints.buildUrl(baseUri, "fecli"));
  }

  //****************************************************************************
  //*************** INTERFACE - HTTPCustomerController
  //****************************************************************************

  /**
   * Sends an image of a quote as part of a chat room.
   */
  public final void sendQuoteImage(AuthInfo auth, String roomId, Bitmap bitmap,
    Date timeStamp, String quoteId, Blocks.Completion completion)
  {
    // Set to null on any JSONException so the single check below covers every failure while
    // building the message.
    JSONObject jsonIn;
    try
    {
      jsonIn = new JSONObject();
      // The room identifier travels under the "company_code" key, and the date goes as a local ISO
      // string from IsoDateConverter.
      jsonIn.put("company_code", roomId);
      jsonIn.put("date", IsoDateConverter.formatLocal(timeStamp, true));
      jsonIn.put("quoteid", quoteId);
    }
    catch (JSONException e)
    {
      AppLog.error("JSON", "Failed to prepare new JSON object.");
      jsonIn = null;
    }
    if (jsonIn == null)
    {
      Error fileErr = ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR,
        "Failed to convert image message to JSON object.", null);
      // On failure the error goes to the completion and the method returns before any bitmap
      // compression or network call.
      completion.b(fileErr, true);

      return;
    }

    sendChatPhoto(auth, jsonIn, bitmap, completion);
  }

  //****************************************************************************
  //*************** INTERFACE - Controller
  //****************************************************************************

  @Override
  public final String getLogTagPrefix()
  {
    return "HTTPCustomerFrontEndController";
  }
}
