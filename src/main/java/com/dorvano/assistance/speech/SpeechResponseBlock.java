/*
 * Turns the outcome of one HTTP request into a single result for a Blocks.Completion, choosing
 * parsing and error wording by the integer type fixed at construction. On success, a_4 reads the
 * ResponseBody (or takes a String for type 0) and parses JSON, an image stream or a list. It
 * checks required fields, then passes either the built value to completion.c or an Error to
 * completion.b. On failure, i wraps the Throwable in a REQUEST_FAILED Error with a type-specific
 * message. The explicit case numbers of a_4 and i are disjoint, so a type handled explicitly in
 * one method reaches the default branch of the other.
 */
package com.dorvano.assistance.speech;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.data.ChatRoomUploadAttachmentResult;
import com.dorvano.data.ChatSendImageResult;
import com.dorvano.data.Dimensions;
import com.dorvano.data.ImageData;
import com.dorvano.data.LocaleTag;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.network.http.FrontEndController;
import com.dorvano.network.http.HttpController;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks.AppLog;
import app.device.IsoDateConverter;
import app.device.JsonUtils;
import errors.ErrorCode;
import errors.ErrorFactory;
import okhttp3.ResponseBody;
import invitation.CustomerInvitationParams;

public final class SpeechResponseBlock implements Blocks.SuccessBlock, Blocks.FailureBlock {
	/**
	 * Each branch of a_4 and i that returns normally makes exactly one call on it, except type 24,
	 * which hands it to FrontEndController.handleServerHostValidation.
	 */
	public final Blocks.Completion completion;
	// Selects which request's response or failure this block handles.
	public final int type;

	/**
	 * Accepts any int without checking; a value with no case in a switch takes that switch's
	 * default branch.
	 */
	public SpeechResponseBlock(int type, final Blocks.Completion completion) {
		this.type = type;
		this.completion = completion;
	}

	/**
	 * Every branch expects response to be a ResponseBody, except type 0, which casts it to
	 * String. Any type without its own case falls to the default text parser.
	 */
	@Override
	public void a_4(final Object response) {
		// A response of the wrong class makes a cast throw ClassCastException out of a_4 before
		// completion is called.
		switch(this.type) {
			case 0:
				// Passes the value on without parsing; a null response stays null.
				completion.c((String)response);
				break;
			case 2: {
				// The stream is neither read nor closed here; it goes on wrapped in a
				// NotificationDispatcher and then an Image.
				final InputStream stream = ((ResponseBody)response).byteStream();
				final Image image = new Image(new NotificationDispatcher(3, stream), null);
				completion.c(image);
				break;
			}
			case 4: {
				final String string_data = HttpController.readBody((ResponseBody)response);
				final JSONObject object = JsonUtils.parseObject(string_data);
				if (object == null)
					completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
				else {
					// Only HTTP 200 continues to the date. Any other code, say 404, yields the
					// message "Server error '404'." with an inner Error carrying 404 and "Server".
					final Integer code = JsonUtils.optIntOrDefault("code", object);
					if (code.intValue() == HttpsURLConnection.HTTP_OK) {
						// Any null from parseIso8601, whatever its cause, is reported with the
						// same missing-date message.
						final Date date = IsoDateConverter.parseIso8601(JsonUtils.getStringOrDefault(object, "lastModifiedDate", null));
						if (date == null)
							completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing last modified date.", null), false);
						else
							completion.c(date);
					}
					else {
						// Locale.US keeps the code in ASCII digits whatever the device locale.
						final String message = String.format(Locale.US, "Server error '%d'.", code);
						completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, message, new com.syvonia.jfkit.data.Error(code.intValue(), "Server", null, null)), false);
					}
				}
				break;
			}
			case 7: {
				final String json = HttpController.readBody((ResponseBody)response);
				final JSONObject object = JsonUtils.parseObject(json);
				if (object == null)
					completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
				else {
					// Only null is rejected here, so an empty token is delivered, unlike the
					// isEmpty checks in types 12, 23 and 26.
					final String token = JsonUtils.getStringOrDefault(object, "token", null);
					if (token == null)
						completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing field 'token'.", null), false);
					else
						completion.c(token);
				}
				break;
			}
			// Type 9 checks no fields; the whole parsed object goes to CustomerInvitationParams.
			case 9: {
				final String json = HttpController.readBody((ResponseBody)response);
				final JSONObject object = JsonUtils.parseObject(json);
				if (object == null)
					completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch customer invitation parameters: response body corrupted.", null), false);
				else
					completion.c(new CustomerInvitationParams(object));
				break;
			}
			// Type 10 delivers the parsed JSONObject itself, with no field checks.
			case 10: {
				final String json = HttpController.readBody((ResponseBody)response);
				final JSONObject object = JsonUtils.parseObject(json);
				if (object == null)
					completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
				else
					completion.c(object);
				break;
			}
			case 12: {
				final String string_data = HttpController.readBody((ResponseBody)response);
				final JSONObject object = JsonUtils.parseObject(string_data);
				if (object == null)
					completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
				else {
					final String message_id = JsonUtils.getStringOrDefault(object, "chatmsgid", null);
					// isEmpty rejects both a null and an empty chatmsgid.
					if (TextUtils.isEmpty(message_id))
						completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing chat message ID in response.", null), false);
					else {
						final String thumbnail_string = JsonUtils.getStringOrDefault(object, "thumbnail", null);
						final Bitmap thumbnail;
						// The thumbnail is optional: when it is absent, the result carries a null
						// Bitmap.
						if (thumbnail_string == null)
							thumbnail = null;
						else {
							// Invalid Base64 makes Base64.decode throw IllegalArgumentException
							// out of a_4, while bytes that BitmapFactory cannot decode give a null
							// thumbnail rather than an error.
							final byte[] bytes = Base64.decode(thumbnail_string, Base64.DEFAULT);
							thumbnail = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						}
						completion.c(new ChatSendImageResult(message_id, thumbnail));
					}
				}
				break;
			}
			case 15: {
				final String string_data = HttpController.readBody((ResponseBody)response);
				// Only a null parse result counts as corrupt; this type parses through
				// toJsonObject rather than the parseObject used by the other types.
				final JSONObject object = JsonUtils.toJsonObject(string_data);
				if (object == null)
					completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched operator info are corrupted.", null), false);
				else {
					final ImageData operator = new ImageData();
					// Keys map across rather than by name: image as a data URI, first_name to
					// caption, initials to label, last_name to description and id to url, each
					// read with a null default.
					operator.setImageFromDataUri(JsonUtils.getStringOrDefault(object, "image", null));
					operator.setCaption(JsonUtils.getStringOrDefault(object, "first_name", null));
					operator.setLabel(JsonUtils.getStringOrDefault(object, "initials", null));
					operator.setDescription(JsonUtils.getStringOrDefault(object, "last_name", null));
					operator.setUrl(JsonUtils.getStringOrDefault(object, "id", null));
					completion.c(operator);
				}
				break;
			}
			case 18: {
				final String string_data = HttpController.readBody((ResponseBody)response);
				// Only an unparseable body fails the whole request; a bad entry is skipped and the
				// rest are kept.
				final JSONArray array = JsonUtils.parseArray(string_data);
				if (array == null)
					completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched translation languages are corrupted.", null), false);
				else {
					final int array_length = array.length();
					// The capacity is only an upper bound; skipped entries shrink the list, so
					// three entries with one lacking 'lang' give two languages.
					final List<TranslationLanguage> results = new ArrayList<>(array_length);
					for(int i = 0; i < array_length; ++i) {
						// A non-object entry leaves result null and is dropped without any log
						// line.
						final JSONObject object = JsonUtils.getObjectAtOrNull(array, i);
						final TranslationLanguage result;
						if (object == null)
							result = null;
						else {
							final String name = JsonUtils.getStringOrDefault(object, "name", null);
							if (TextUtils.isEmpty(name)) {
								// trim only strips the trailing space of the literal message.
								AppLog.log("TranslationLanguage", "Failed to decode network data: missing 'name'. ".trim());
								result = null;
							}
							else {
								final String language_string = JsonUtils.getStringOrDefault(object, "lang", null);
								if (TextUtils.isEmpty(language_string)) {
									AppLog.log("TranslationLanguage", "Failed to decode network data: missing 'lang'. ".trim());
									result = null;
								}
								else {
									final LocaleTag language = LocaleTag.fromString(language_string);
									if (language != null) {
										// bcp47 is optional and falls back to an empty string.
										final String bcp47 = JsonUtils.optString(object, "bcp47", "");
										result = new TranslationLanguage(name, bcp47, language);
									}
									else {
										// The log carries the raw lang value, for example [string
										// = 'xx'].
										final String details = "[string = '" + language_string + "']";
										AppLog.log("TranslationLanguage", ("Failed to decode network data: corrupted ISO language string. " + details).trim());
										result = null;
									}
								}
							}
						}
						if (result != null)
							results.add(result);
					}

					// Delivered even when every entry was skipped, so an empty list is a success,
					// not an error.
					completion.c(results);
				}
				break;
			}
			case 21: {
				final String string_data = HttpController.readBody((ResponseBody)response);
				final JSONObject object = JsonUtils.toJsonObject(string_data);
				if (object == null)
					completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched chat rooms status is corrupted.", null), false);
				else {
					// Dimensions carries the two counts: width holds num_msgs and height holds
					// num_users.
					final Dimensions room = new Dimensions();
					room.setWidth(JsonUtils.getIntOrNull("num_msgs", object));
					room.setHeight(JsonUtils.getIntOrNull("num_users", object));
					completion.c(room);
				}
				break;
			}
			case 23: {
				final String json = HttpController.readBody((ResponseBody)response);
				final JSONObject object = JsonUtils.parseObject(json);
				if (object == null)
					completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched customer invitation link is corrupted.", null), false);
				else {
					final String invite_client_link_string = JsonUtils.getStringOrDefault(object, "inviteClientLink", null);
					if (TextUtils.isEmpty(invite_client_link_string))
						completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing invite client link.", null), false);
					else {
						// Uri.parse does no validation, so any non-empty string becomes a Uri.
						final Uri invite_client_link = Uri.parse(invite_client_link_string);
						completion.c(invite_client_link);
					}
				}
				break;
			}
			case 24:
				// Reading the body and calling completion are left entirely to
				// handleServerHostValidation.
				FrontEndController.handleServerHostValidation(this.completion, (ResponseBody)response);
				break;
			case 26: {
				final String string_data = HttpController.readBody((ResponseBody)response);
				final JSONObject object = JsonUtils.parseObject(string_data);
				if (object == null)
					completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
				else {
					final String message_id = JsonUtils.getStringOrDefault(object, "chatmsgid", null);
					if (TextUtils.isEmpty(message_id))
						completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing chat message ID in response.", null), false);
					else {
						// Both chatmsgid and text_genereted must be non-empty before a
						// ChatRoomUploadAttachmentResult is built.
						final String text = JsonUtils.getStringOrDefault(object, "text_genereted", null);
						if (TextUtils.isEmpty(text))
							completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing chat message text in response.", null), false);
						else
							completion.c(new ChatRoomUploadAttachmentResult(message_id, text));
					}
				}
				break;
			}
			default: {
				// Every type without its own case lands here, for example 1 or 3. A body of
				// {"text":"hi"} delivers "hi", and {} gives 'Missing text.'. An empty text string
				// is still delivered, since only null is rejected.
				final String json = HttpController.readBody((ResponseBody)response);
				final JSONObject object = JsonUtils.parseObject(json);
				// An unparseable body here is tagged JSON_CONVERSION_ERROR, unlike the
				// REQUEST_FAILED used for the same case by the other explicit types.
				if (object == null)
					completion.b(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Response body corrupted.", null), false);
				else {
					final String text = JsonUtils.getStringOrDefault(object, "text", null);
					if (text == null)
						completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing text.", null), false);
					else
						completion.c(text);
				}
				break;
			}
		}
	}

	/**
	 * Every branch calls completion.b once, always with false. Only type 1 passes the Throwable as
	 * is; all others make it the cause of a new Error.
	 */
	@Override
	public void i(final Throwable error) {
		switch(this.type) {
			case 1:
				// Type 1 forwards the Throwable unwrapped, so the receiver gets no added message
				// or error code.
				this.completion.b(error, false);
				break;
			case 3: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to download chat image.", error);
				this.completion.b(cause, false);
				break;
			}
			case 5: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to check skin updates.", error);
				this.completion.b(cause, false);
				break;
			}
			case 6: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch chat room message.", error);
				this.completion.b(cause, false);
				break;
			}
			case 8: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch JWT token.", error);
				this.completion.b(cause, false);
				break;
			}
			case 11: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to download skin updates.", error);
				this.completion.b(cause, false);
				break;
			}
			case 13: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to send chat channel image message.", error);
				this.completion.b(cause, false);
				break;
			}
			case 14: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch chat room messages.", error);
				this.completion.b(cause, false);
				break;
			}
			case 16: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch chat rooms.", error);
				this.completion.b(cause, false);
				break;
			}
			case 17: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch operator info.", error);
				this.completion.b(cause, false);
				break;
			}
			case 19: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch translation languages.", error);
				this.completion.b(cause, false);
				break;
			}
			case 20: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to download image.", error);
				this.completion.b(cause, false);
				break;
			}
			case 22: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to fetch chat rooms status.", error);
				this.completion.b(cause, false);
				break;
			}
			case 25: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to validated server host.", error);
				this.completion.b(cause, false);
				break;
			}
			case 27: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to send chat room image message.", error);
				this.completion.b(cause, false);
				break;
			}
			// Types with an explicit case in a_4, such as 4 or 12, have none here and get this
			// speech to text message.
			default: {
				final com.syvonia.jfkit.data.Error cause = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to request speech to text conversion.", error);
				this.completion.b(cause, false);
				break;
			}
		}
	}
}
