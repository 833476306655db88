package com.dorvano.network.socket;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvano.data.BandwidthAnswer;
import com.dorvano.data.BandwidthAnswer2;
import com.dorvano.data.BandwidthVideoEnabled;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.CompanyConfig;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.ContentType;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.IceServer;
import com.dorvano.data.LocaleTag;
import com.dorvano.data.MessageAuthor;
import com.dorvano.data.MessageState;
import com.dorvano.data.Peer;
import com.dorvano.data.PresenceStatus2;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.StreamQualityPreset;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Dates;
import com.syvonia.jfkit.data.Image;

import app.device.IsoDateConverter;
import app.device.JsonUtils;
import app.dispatch.HashUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that turn socket JSON payloads into data objects. Most return null when the input
 * object or array itself is null. Missing fields become null, an empty string, or whatever default
 * the JsonUtils opt helpers supply.
 */
public abstract class SocketDataConverter extends BaseLoggable {
	public static final int DEFAULT_CODE = 0;
	private static final String messageTag = "SocketReceivedDataConverter";
	/**
	 * Parses strings laid out as day name, month name, day, year, 24-hour time, then a literal
	 * "GMT" followed by a numeric zone offset.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("EEE' 'MMM' 'dd' 'yyyy' 'HH':'mm':'ss' GMT'Z", Locale.US);
	
	/**
	 * Returns null when value is null or has no "iceServers" array. Otherwise returns a list with
	 * one IceServer per object element, skipping elements that are not objects.
	 */
	public static ArrayList parseIceServers(JSONObject value) {
		
		// Attempt to parse our array from a valid object.
		JSONArray iceServers = (value != null) ? JsonUtils.getArrayOrNull("iceServers", value) : null;
		// If we didn't get one, bail out now.
		if(iceServers == null) {
			return null;
		}
		
		// Loop through the array.
		ArrayList parsedIceServers = new ArrayList(iceServers.length());
		for(int i = 0; i < iceServers.length(); i++) {
			
			// Attempt to parse out a valid object.
			IceServer iceServer = null;
			JSONObject iceServerObj = JsonUtils.getObjectAtOrNull(iceServers, i);
			if(iceServerObj != null) {
				
				// Parse all of our information.
				iceServer = new IceServer();
				iceServer.setCredential(JsonUtils.optStringOrDefault(iceServerObj, "credential", ""));
				// A missing url is parsed from the empty string, so the server still gets a
				// non-null Uri.
				iceServer.setUri(Uri.parse(JsonUtils.optStringOrDefault(iceServerObj, "url", "")));
				iceServer.setUrl(JsonUtils.optStringOrDefault(iceServerObj, "username", ""));
			}
			
			// If we got one, add it.
			if(iceServer != null) {
				parsedIceServers.add(iceServer);
			}
		}
		
		// Return our array.
		return parsedIceServers;
	}
	
	/**
	 * Returns null only for a null object. The domain is always "Server", a missing code takes the
	 * JsonUtils int default, and a missing text stays null.
	 */
	public static com.syvonia.jfkit.data.Error parseError(JSONObject value) {
		
		// Make sure we've got an object to work with.
		if(value == null) {
			return null;
		}
		
		// Parse the bits of information we care about.
		int code = JsonUtils.optIntOrDefault("code", value);
		String text = JsonUtils.getStringOrDefault(value, "text", null);
		return new com.syvonia.jfkit.data.Error(code, "Server", text, null);
	}
	
	public static String parseMessageId(JSONObject value) {
		return (value != null) ? JsonUtils.getStringOrDefault(value, "msgid", null) : null;
	}
	
	/**
	 * statusKey names the member that holds the status, so one parser serves payloads with
	 * differently named status fields. Returns null only when all four strings are absent. A
	 * single present field still yields a Peer whose other fields are null.
	 */
	public static Peer parseOperator(String statusKey, JSONObject operatorObj) {
		
		// Start by parsing all of our different string fields at once.  If all of them are null, then bail out now.
		String firstName = JsonUtils.getStringOrDefault(operatorObj, "firstname", null);
		String lastName = JsonUtils.getStringOrDefault(operatorObj, "lastname", null);
		String userId = JsonUtils.getStringOrDefault(operatorObj, "userid", null);
		String status = JsonUtils.getStringOrDefault(operatorObj, statusKey, null);
		if((firstName == null) && (lastName == null) && (userId == null) && (status == null)) {
			return null;
		}
		
		// Create a new, empty peer and stuff it with all of our parsed data.
		Peer peer = new Peer();
		peer.setName(firstName);
		peer.setEmail(lastName);
		peer.setAddress(userId);
		peer.setPhone(status);
		return peer;
	}
	
	/**
	 * Returns null for a null array. Otherwise returns a possibly empty array containing only
	 * object entries whose "busy" value is missing or empty.
	 */
	public static QueuedCustomer[] parseQueuedCustomers(JSONArray value) {
		// Make sure we've got some data to parse.
		if(value == null) {
			return null;
		}
		
		// Loop through our queued customer list.
		ArrayList parsedQueuedCustomers = new ArrayList(value.length());
		for(int i = 0; i < value.length(); i++) {
			
			// Attempt to get a valid queued customer data object.
			QueuedCustomer queuedCustomer = null;
			JSONObject queuedCustomerObj = JsonUtils.getObjectAtOrNull(value, i);
			if(queuedCustomerObj != null) {
				
				// Customers with a "busy" value are skipped.
				if(TextUtils.isEmpty(JsonUtils.getStringOrDefault(queuedCustomerObj, "busy", null))) {
					
					// Create our new queued customer object.
					queuedCustomer = new QueuedCustomer(JsonUtils.optStringOrDefault(queuedCustomerObj, "username", ""));
					queuedCustomer.setName(JsonUtils.getStringOrDefault(queuedCustomerObj, "firstname", null));
					queuedCustomer.setEmail(JsonUtils.getStringOrDefault(queuedCustomerObj, "lastname", null));
					
					// Parse the paused since date value.
					Date pausedSince = null;
					String pausedSinceString = JsonUtils.getStringOrDefault(queuedCustomerObj, "pausedsince", null);
					// An unparseable "pausedsince" is logged and leaves the date null, but the
					// customer is still added.
					if(!TextUtils.isEmpty(pausedSinceString)) {
						try {
							pausedSince = Dates.a(pausedSinceString, dateFormat);
						} catch(ParseException ex) {
							HashUtils.logConcatenated("Failed to parse queued customer 'paused since' date string. [string = '", pausedSinceString, "']", messageTag);
						}
					}
					queuedCustomer.setQueuedAt(pausedSince);
					
					// Last but not least, parse our "paused by" string.
					queuedCustomer.setPhone(JsonUtils.getStringOrDefault(queuedCustomerObj, "pausedby", null));
				}
			}
			
			// If we got a valid one, add it.
			if(queuedCustomer != null) {
				parsedQueuedCustomers.add(queuedCustomer);
			}
		}
		
		// Finally, return our array.
		return (QueuedCustomer[])parsedQueuedCustomers.toArray(new QueuedCustomer[0]);
	}
	
	/**
	 * Returns null for null input. The nested answer, pcscreen and videoEnabled objects are each
	 * left null when absent rather than given defaults.
	 */
	public static StreamQualityPreset parseCallConfig(JSONObject value) {
		
		// Make sure we've got an object to work with, then create our new data.
		if(value == null) {
			return null;
		}
		StreamQualityPreset data = new StreamQualityPreset();
		
		// Parse the answer bandwidth value.
		JSONObject answerObj = JsonUtils.getObjectOrNull("answer", value);
		BandwidthAnswer2 answer = null;
		if(answerObj != null) {
			answer = new BandwidthAnswer2();
			
			// Parse the PC screen bandwidth value.
			JSONObject pcScreenObj = JsonUtils.getObjectOrNull("pcscreen", answerObj);
			BandwidthAnswer pcScreen = null;
			if(pcScreenObj != null) {
				pcScreen = new BandwidthAnswer();
				pcScreen.setMax(JsonUtils.optIntOrDefault("max", pcScreenObj));
				pcScreen.setMin(JsonUtils.optIntOrDefault("min", pcScreenObj));
			}
			answer.setPcScreen(pcScreen);
			
			// Parse the video enabled bandwidth value.
			JSONObject videoEnabledObj = JsonUtils.getObjectOrNull("videoEnabled", answerObj);
			BandwidthVideoEnabled videoEnabled = null;
			if(videoEnabledObj != null) {
				videoEnabled = new BandwidthVideoEnabled();
				videoEnabled.setMax(JsonUtils.optIntOrDefault("max", videoEnabledObj));
				videoEnabled.setMin(JsonUtils.optIntOrDefault("min", videoEnabledObj));
			}
			answer.setVideoEnabled(videoEnabled);
		}
		data.setAnswer(answer);
		
		// Pull out all the remaining information.
		data.setAudioBitRate(JsonUtils.optIntOrDefault("audioBitRate", value));
		data.setCpuOveruseDetection(JsonUtils.optBooleanOrDefault("googCpuOveruseDetection", value));
		data.setHeight(JsonUtils.optIntOrDefault("height", value));
		data.setLevel(JsonUtils.getStringOrDefault(value, "level", null));
		data.setMax(JsonUtils.optIntOrDefault("max", value));
		data.setMin(JsonUtils.optIntOrDefault("min", value));
		data.setStartBitRate(JsonUtils.optIntOrDefault("startBitRate", value));
		data.setVideoBitRate(JsonUtils.optIntOrDefault("videoBitRate", value));
		data.setWidth(JsonUtils.optIntOrDefault("width", value));
		
		// Parse the WebRTC bwe value.
		JSONObject webrtcBweObj = value.optJSONObject("bwe");
		// Without a "bwe" object, loss-based control and the override fields are never set, so
		// they keep the values StreamQualityPreset starts with.
		if(webrtcBweObj != null) {
			// When "bwe" exists but this key is missing, it defaults to true.
			data.setLossBasedControl(webrtcBweObj.optBoolean("LossBasedControl", true));
			
			// Parse the bandwidth override value.
			JSONObject bwOverrideObj = webrtcBweObj.optJSONObject("BwOverride");
			// The override counts as enabled merely because "BwOverride" is present. Any missing
			// member falls back to 15, 280 or 600.
			if(bwOverrideObj != null) {
				data.setBwOverrideEnabled(true);
				data.setBwOverrideMaxLoss(bwOverrideObj.optInt("max_loss", 15));
				data.setBwOverrideBitrateTrigger(bwOverrideObj.optInt("bitrate_trigger", 280));
				data.setBwOverrideMinBitrate(bwOverrideObj.optInt("min_bitrate", 600));
			}
			else {
				data.setBwOverrideEnabled(false);
			}
		}
		
		// Return our data.
		return data;
	}
	
	/**
	 * Returns null for null input. Operators stay null when the "operators" array is missing,
	 * because parseOperators returns null then.
	 */
	public static ChatChannel parseChannel(JSONObject value) {
		// Only try to parse non-null data.
		if(value == null) {
			return null;
		}
		ChatChannel channel = new ChatChannel();
		
		// Pull out always-present fields.
		channel.setName(JsonUtils.getStringOrDefault(value, "description", null));
		channel.setChannelId(JsonUtils.optStringOrDefault(value, "channelid", ""));
		channel.setTopic(JsonUtils.getStringOrDefault(value, "channelname", null));
		channel.setMembers(parseOperators(JsonUtils.getArrayOrNull("operators", value)));
		channel.setPublic(JsonUtils.optBooleanOrDefault("public", value));
		channel.setUnreadCount(JsonUtils.optIntOrDefault("unread", value));
		
		// Return our new channel.
		return channel;
	}
	
	/**
	 * Returns null only for null input. Every other payload yields a message, even when its type
	 * cannot be read.
	 */
	public static ChatMessage parseChatMessage(JSONObject value) {
		// Don't try to parse nonexistent data.
		if(value == null) {
			return null;
		}
		ChatMessage chatMessage = new ChatMessage();
		
		// Parse the author info.
		JSONObject authorObj = JsonUtils.getObjectOrNull("sender", value);
		MessageAuthor author = null;
		if(authorObj != null) {
			author = new MessageAuthor();
			author.setFirstName(JsonUtils.getStringOrDefault(authorObj, "firstname", null));
			author.setAuthorId(JsonUtils.getStringOrDefault(authorObj, "authorid", null));
			author.setLastName(JsonUtils.getStringOrDefault(authorObj, "lastname", null));
			author.setOperator(JsonUtils.optBooleanOrDefault("operator", authorObj));
		}
		chatMessage.setSender(author);
		
		// Parse the date/time value.
		Date messageDate = IsoDateConverter.parseIso8601(JsonUtils.getStringOrDefault(value, "date", null));
		// The date set by the ChatMessage constructor is kept whenever the parsed date comes back
		// null.
		Date defaultDate = chatMessage.getDate();
		chatMessage.setDate((messageDate != null) ? messageDate : defaultDate);
		
		// Pull out the two other simple string fields.
		chatMessage.setMessageId(JsonUtils.optStringOrDefault(value, "chatmsgid", ""));
		chatMessage.setRoomId(JsonUtils.optStringOrDefault(value, "roomid", ""));
		
		// Messages received from the server are always marked as viewed.
		chatMessage.setState(MessageState.DOUBLE_VIEWED);
		
		// Attempt to parse out the message type.  If we don't recognise it, then bail out.
		ContentType type = ContentType.fromString(JsonUtils.getStringOrDefault(value, "type", null));
		// When the type yields null, the message is returned with sender, date, ids and state set,
		// but with no type or content.
		if(type == null) {
			return chatMessage;
		}
		chatMessage.setType(type);
		
		// Handle the various types of message we recognise.
		switch(type) {
			
			// Text messages.
			case TEXT:
				
				// Stuff our text portion.
				chatMessage.setText(JsonUtils.getStringOrDefault(value, "text", null));
				
				// See if we have translation data available.
				JSONObject translationObj = JsonUtils.getObjectOrNull("translation", value);
				// Without translation data, only the original text is set.
				if(translationObj == null) {
					break;
				}
				
				// Parse the "from" locale portion.
				LocaleTag fromTag = null;
				JSONObject fromObj = JsonUtils.getObjectOrNull("from", translationObj);
				if(fromObj != null) {
					String language = JsonUtils.getStringOrDefault(fromObj, "language", null);
					String country = JsonUtils.getStringOrDefault(fromObj, "country", null);
					// A locale tag needs both language and country. If either is missing, the tag
					// stays null.
					if((language != null) && (country != null)) {
						fromTag = new LocaleTag(language, country);
					}
				}
				chatMessage.setTranslationSourceLocale(fromTag);
				
				// Parse the "to" locale portion.
				LocaleTag toTag = null;
				JSONObject toObj = JsonUtils.getObjectOrNull("to", translationObj);
				if(toObj != null) {
					String language = JsonUtils.getStringOrDefault(toObj, "language", null);
					String country = JsonUtils.getStringOrDefault(toObj, "country", null);
					if((language != null) && (country != null)) {
						toTag = new LocaleTag(language, country);
					}
				}
				
				// See if we've got a full locale tag for the "to" language, as well as a valid translated string.
				String translatedText = JsonUtils.getStringOrDefault(translationObj, "text", null);
				// The translation is stored only when there is both a complete "to" tag and
				// translated text. The "from" tag is set regardless.
				if((toTag != null) && (translatedText != null)) {
					chatMessage.setTranslation(toTag, translatedText);
				}
				break;
			
			// Image upload messages.
			case IMAGE:
				
				// Attempt to load the thumbnail.
				Image thumbnail = null;
				String thumbnailBase64 = JsonUtils.getStringOrDefault(value, "imagethumb", null);
				if(!TextUtils.isEmpty(thumbnailBase64)) {
					byte[] thumbnailData = Base64.decode(thumbnailBase64, Base64.DEFAULT);
					if(thumbnailData != null) {
						thumbnail = new Image(null, new ByteArrayImageLoader(0, thumbnailData));
					}
				}
				chatMessage.setThumbnail(thumbnail);
				break;
		}
		return chatMessage;
	}
	
	/**
	 * Returns null for a null array. Entries that are not objects, have an empty address, or lack
	 * an "error" object are skipped. A repeated address keeps the last error, since HashMap.put
	 * overwrites.
	 */
	public static HashMap parseErrorsByEmail(JSONArray value) {
		
		// Loop through the list until we've found all information available.
		if(value == null) {
			return null;
		}
		HashMap parsedErrorsByEmail = new HashMap(value.length());
		for(int i = 0; i < value.length(); i++) {
			
			// See if this iteration contains a valid JSON object.
			JSONObject obj = JsonUtils.getObjectAtOrNull(value, i);
			if(obj == null) {
				continue;
			}
			
			// Attempt to parse out a valid address.
			String address = JsonUtils.getStringOrDefault(obj, "email", null);
			if(TextUtils.isEmpty(address)) {
				continue;
			}
			
			// Attempt to parse any error information provided.  If there isn't any, skip this one.
			com.syvonia.jfkit.data.Error parsedError = parseError(JsonUtils.getObjectOrNull("error", obj));
			if(parsedError == null) {
				continue;
			}
			
			// If we made it to this point, add the hash.
			parsedErrorsByEmail.put(address, parsedError);
		}
		return parsedErrorsByEmail;
	}
	
	/**
	 * Returns null for a null array. Otherwise each object element becomes a ContactEntry, and
	 * other elements are skipped.
	 */
	public static HashSet parseOperators(JSONArray value) {
		
		// Make sure we've got a valid data to work with.
		if(value == null) {
			return null;
		}
		
		// Loop through our list of operators.
		HashSet operators = new HashSet(value.length());
		for(int i = 0; i < value.length(); i++) {
			
			// Attempt to parse a valid operator object.
			ContactEntry operator = null;
			JSONObject operatorObj = JsonUtils.getObjectAtOrNull(value, i);
			if(operatorObj != null) {
				
				// Parse all of our known fields.
				operator = new ContactEntry();
				operator.setAdmin(JsonUtils.optBooleanOrDefault("admin", operatorObj));
				operator.setCustomerCode(JsonUtils.getStringOrDefault(operatorObj, "customercode", null));
				operator.setEmail(JsonUtils.optStringOrDefault(operatorObj, "email", ""));
				operator.setFirstName(JsonUtils.getStringOrDefault(operatorObj, "firstname", null));
				operator.setLastName(JsonUtils.getStringOrDefault(operatorObj, "lastname", null));
				// The integer status is mapped with PresenceStatus2.OFFLINE as the fallback.
				operator.setStatus(PresenceStatus2.fromValue(JsonUtils.optIntOrDefault("status", operatorObj), PresenceStatus2.OFFLINE));
			}
			
			// If we got one, add it to our array.
			if(operator != null) {
				operators.add(operator);
			}
		}
		
		// Return the list of parsed operators.
		return operators;
	}
	
	/**
	 * Builds the returned ErrorInfo from a company configuration payload. Missing "videoParm" or
	 * "rtcpeerconfig" objects leave callConfig and iceServers null. The operator peer is read from
	 * this same top-level object, with its status under "operator".
	 */
	public static ErrorInfo parseCompanyConfig(JSONObject jsonObject) {
		ErrorInfo errorInfo = new ErrorInfo();

		// Call config
		JSONObject callJSONObj = JsonUtils.getObjectOrNull("videoParm", jsonObject);
		errorInfo.callConfig = parseCallConfig(callJSONObj);

		// Company config
		CompanyConfig companyConfig = new CompanyConfig();
		companyConfig.code = JsonUtils.optStringOrDefault(jsonObject, "company_code", "");
		Boolean companyChatAllowed = JsonUtils.getBooleanOrNull("company_chat_allowed", jsonObject);
		// Chat and queue default to allowed whenever their flags yield null.
		companyConfig.chatAllowed = (companyChatAllowed != null) ? companyChatAllowed : Boolean.TRUE;
		Boolean companyQueueAllowed = JsonUtils.getBooleanOrNull("company_queue_allowed", jsonObject);
		companyConfig.queueAllowed = (companyQueueAllowed != null) ? companyQueueAllowed : Boolean.TRUE;
		companyConfig.name = JsonUtils.optStringOrDefault(jsonObject, "company_name", "");
		errorInfo.companyConfig = companyConfig;
		
		// Drawing colour.
		Integer colour = null;
		String colourString = JsonUtils.getStringOrDefault(jsonObject, "drawcolor", null);
		if(colourString != null) {
			// A "#" is prepended so bare hex parses: "ff0000" becomes "#ff0000", giving
			// 0xFFFF0000. A name such as "red" becomes "#red", fails to parse, and leaves the
			// colour null.
			if(!colourString.startsWith("#")) {
				colourString = "#" + colourString;
			}
			try {
				colour = Color.parseColor(colourString);
			} catch(IllegalArgumentException ex) {
				// An invalid colour leaves the drawing colour unset.
			}
		}
		errorInfo.drawColor = colour;
		
		// Parse any available ICE servers.
		JSONObject rtcPeerConfigObj = JsonUtils.getObjectOrNull("rtcpeerconfig", jsonObject);
		errorInfo.iceServers = parseIceServers(rtcPeerConfigObj);

		// Start microphone off.
		errorInfo.microphoneEnabled = !JsonUtils.optBooleanOrDefault("start_microphone_off", jsonObject);
		
		// Receive microphone.
		errorInfo.receivesMicrophone = true;
		
		// Restart negotiation.
		errorInfo.restartNegotiation = JsonUtils.optBooleanOrDefault("restartnegotiation", jsonObject);
		
		// Start camera off.
		errorInfo.cameraEnabled = !JsonUtils.optBooleanOrDefault("start_camera_off", jsonObject);
		
		// Operator.
		errorInfo.operator = SocketDataConverter.parseOperator("operator", jsonObject);
		
		// Front/back camera.
		errorInfo.useBackCamera = JsonUtils.optBooleanOrDefault("use_back_camera", jsonObject);
		
		// Assistance ID.
		errorInfo.assistanceId = JsonUtils.optStringOrDefault(jsonObject, "assistanceid", "");
		
		return errorInfo;
	}
}
