package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;

import app.callbacks.AppLog;
import app.device.IsoDateConverter;
import app.device.JsonUtils;

import com.dorvano.assistance.CompletionBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.SpeechRequest;
import com.dorvano.data.SpeechRequestWriter;
import com.dorvano.data.TranslateTextRequest;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Dates;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Utilities;

import errors.ErrorCode;
import errors.ErrorFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public abstract class FrontEndController extends HttpController
{
  // The JPEG compression quality to use.
  public static final int JPEG_QUALITY = 85;

  /**
   * Pattern year-month-day with literal dashes. It is static, so all instances share it.
   */
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy'-'MM'-'dd", Locale.US);

  /**
   * Constructor that initializes all immutable fields.
   *
   * @param baseUri The initial server base url to use with HTTP messaging.
   */
  public FrontEndController(Uri baseUri)
  {
    super(baseUri);
  }

  //****************************************************************************
  //*************** ACTIONS - Events
  //****************************************************************************

  /**
   * Handles a server host validation response using the provided {@code completion}.
   *
   * @param completion The completion block to use.
   * @param response   The HTTP response received.
   */
  public static void handleServerHostValidation(Blocks.Completion completion, ResponseBody response)
  {
    // {@code
    // {
    //   "enabled": boolean,
    //   "validUntil": string
    // }
    // }

    JSONObject json = JsonUtils.parseObject(HttpController.readBody(response));
    // An unreadable body, or one that is not a JSON object, fails with REQUEST_FAILED.
    if (json == null)
    {
      completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED,
        "Response body corrupted.", null), false);
      return;
    }

    // Anything other than true stops with INVALID_SERVER_HOST. This is kept apart from the
    // REQUEST_FAILED used for malformed responses.
    boolean enabled = JsonUtils.optBooleanOrDefault("enabled", json);
    if (!enabled)
    {
      completion.b(ErrorFactory.create(ErrorCode.INVALID_SERVER_HOST,
        "Server host not validated.", null), false);
      return;
    }

    // Convert "validUntil" value to date.
    String dateText = JsonUtils.getStringOrDefault(json, "validUntil", null);
    Date date;
    // A missing, null or unparsable validUntil all end in the same missing-date error.
    if (dateText != null)
    {
      try
      {
        date = Dates.a(dateText, FrontEndController.DATE_FORMAT);
      }
      catch (ParseException e)
      {
        AppLog.error("DateConverter", "Failed to parse date string.");
        date = null;
      }
    }
    else
    {
      date = null;
    }
    if (date == null)
    {
      completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED,
        "Missing server host expiration date.", null), false);
      return;
    }

    // Done.
    completion.c(date);
  }

  //****************************************************************************
  //*************** INTERFACE - HTTPController
  //****************************************************************************

  /**
   * Sends request to convert speech to text.
   *
   * @param auth         Credentials to create headers to send with the request.
   * @param speechAuthor The speech payload to send.
   * @param completion   The data returning completion to invoke when this call is done.
   */
  public final void sendSpeechToText(AuthInfo auth, SpeechRequest speechAuthor,
    Blocks.Completion completion)
  {
    JSONObject jsonIn;
    try
    {
      // The inner failures do not stop the request. A failed audio or config part is put as null,
      // and JSONObject.put removes the key for a null value, so the body goes out without that
      // part. Only the outer catch leads to the error path.
      jsonIn = new JSONObject();

      JSONObject joAudio;
      try
      {
        joAudio = new JSONObject();
        SpeechRequest.putContent(speechAuthor, joAudio);
      }
      catch (JSONException je)
      {
        AppLog.error("JSON", "Failed to prepare new JSON object.");
        joAudio = null;
      }
      jsonIn.put("audio", joAudio);

      JSONObject joConfig;
      try
      {
        joConfig = new JSONObject();
        SpeechRequest.putConfig(speechAuthor, joConfig);
      }
      catch (JSONException je)
      {
        AppLog.error("JSON", "Failed to prepare new JSON object.");
        joConfig = null;
      }
      jsonIn.put("config", joConfig);
    }
    catch (JSONException je)
    {
      AppLog.error("JSON", "Failed to prepare new JSON object.");
      jsonIn = null;
    }
    if (jsonIn == null)
    {
      Error fileErr = ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.",
        null);
      // Reported with true, unlike the network failure paths, which pass false.
      completion.b(fileErr, true);

      return;
    }

    // Both outcomes pass through SpeechResponseBlock kinds 28 and 29 before reaching completion.
    post("stt",
      auth.toHeaders(),
      jsonBody(jsonIn),
      new Blocks.Completion<>(
        new SpeechResponseBlock(28, completion),
        new SpeechResponseBlock(29, completion)));
  }

  /**
   * Sends request to convert text to speech.
   *
   * @param auth        Credentials to create headers to send with the request.
   * @param jsonIn      The payload to send.
   * @param jsonOut     The file handed to the response handler.
   * @param completion  The data returning completion to invoke when this call is done.
   */
  public final void sendTextToSpeech(AuthInfo auth, TranslateTextRequest jsonIn, File jsonOut,
    Blocks.SimpleCompletion completion)
  {
    JSONObject jsonFEIn;
    // A null result means the object could not be built. The error is reported and nothing is
    // sent.
    jsonFEIn = JsonUtils.buildObject(new SpeechRequestWriter(jsonIn, 0));
    if (jsonFEIn == null)
    {
      Error fileErr = ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.", null);
      completion.d(fileErr, true);

      return;
    }

    // jsonOut goes to CompositeBlock with kind 5. The other block is CompletionBlock with kind 6.
    post("tts",
      auth.toHeaders(),
      jsonBody(jsonFEIn),
      new Blocks.Completion<>(new CompositeBlock(jsonOut, 5, completion),
        new CompletionBlock(completion, 6)));
  }

  /**
   * Sends image within chat room.
   *
   * @param auth         Credentials to create headers to send with the request.
   * @param msgJson      JSON object that contains the message payload to send.
   * @param bmp          The bitmap object to send in the request.
   * @param completion   The data returning completion to invoke when this call is done.
   */
  public final void sendChatPhoto(AuthInfo auth,
    JSONObject msgJson,
    Bitmap bmp,
    Blocks.Completion completion)
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // The whole JPEG is held in memory at quality 85 before the upload.
    bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
    byte[] byteArray = stream.toByteArray();

    MultipartBody.Builder builder = new MultipartBody.Builder();
    builder.setType(MultipartBody.FORM);
    // The image part is named Photo with type image/jpeg. The message JSON goes as text under msg.
    builder.addFormDataPart("Photo", "Photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), byteArray));
    builder.addFormDataPart("msg", msgJson.toString());

    // Kind 2 requires chatmsgid in the reply and reads an optional thumbnail. Kind 3 wraps
    // failures as chat image message errors.
    post("chatphoto", auth.toHeaders(), builder.build(),
      new Blocks.Completion<>(
        new ResponseHandler(2, completion),
        new ResponseHandler(3, completion)));
  }

  /**
   * Sends an image as part of an assistance session.
   *
   * @param auth         Credentials to create headers to send with the request.
   * @param id           The assistance identifier that this photo belongs to.
   * @param photoGetter  The getter for the image to send as a byte array.
   * @param timeStamp    The date and time the image was taken.
   * @param location     The location where the photo was taken, or null.
   * @param completion   The data returning completion to invoke when this call is done.
   */
  public final void sendAssistancePhoto(AuthInfo auth,
    String id,
    Utilities.Getter photoGetter,
    Date timeStamp,
    Location location,
    Blocks.Completion completion)
  {
    MultipartBody.Builder builder = new MultipartBody.Builder();
    builder.setType(MultipartBody.FORM);
    builder.addFormDataPart("assistanceid", id);
    builder.addFormDataPart("date", IsoDateConverter.formatLocal(timeStamp, true));
    // The getter runs here, and its result is cast to byte[], so any other type throws.
    builder.addFormDataPart("Photo", "Photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), (byte[])photoGetter.get()));

    // Coordinates are optional. Both are sent or neither, as decimal strings.
    if (location != null)
    {
      builder.addFormDataPart("latitude", String.valueOf(location.getLatitude()));
      builder.addFormDataPart("longitude", String.valueOf(location.getLongitude()));
    }

    // Kind 0 returns the raw response text. Kind 1 wraps failures as upload errors.
    post("photo", auth.toHeaders(), builder.build(),
      new Blocks.Completion<>(
        new ResponseHandler(0, completion),
        new ResponseHandler(1, completion)));
  }
}
