/*
 * Represents one chat message as a raw byte payload plus metadata (date, direction, sender,
 * recipient, subject, priority, content type and id), and carries it across an Android Parcel. The
 * content type decides how the payload is read: the text, link and workflow types parse it as
 * UTF-8 JSON through getJson, legacy text decodes it as a plain UTF-8 string, and images decode it
 * as a bitmap. Most decoding accessors return null unless the content type matches, then consult a
 * cache field and decode only when that yields null; getStyledText builds on getText and
 * getLinkRange. The Parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.dorvano.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dispatch.HashUtils;
import app.device.JsonUtils;
import app.callbacks.AppLog;

import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class ChatRoomMessage extends BaseLoggable implements Cloneable, Parcelable {

	// Instance Data
	protected byte[] rawBytes;
	// writeToParcel calls date.getTime() and the ordinal() of kind, priority and contentType, so
	// all four must be set before parcelling; the no-argument constructor leaves them null.
	protected Date date;
	protected MessageDirection kind;
	protected boolean edited;
	protected String sender;
	protected String recipient;
	protected StringPair senderInfo;
	protected String subject;
	protected MessageState2 priority;
	protected ItemType contentType;
	protected String messageId;
	// Holds the image decoded by getBitmap through a weak reference, so this field alone does not
	// keep the bitmap alive.
	protected WeakReference<Bitmap> bitmapCache;

	// Android Parcel Implementation
	public static final Parcelable.Creator<ChatRoomMessage> CREATOR = new ParcelCreator(6);

	// Cached Items
	private SoftReference<JSONObject> jsonCache;

	public ChatRoomMessage() {

	}
	// Reads the fields in exactly the order writeToParcel writes them, so a change to one method
	// must be mirrored in the other. Nullable values are normalised: a null byte array becomes
	// empty, a null recipient or subject becomes "", and a null senderInfo becomes
	// StringPair.EMPTY.
	public ChatRoomMessage(Parcel p) {

		// Read parcel to construct.
		byte[] rawBytesValue = (byte[]) p.createByteArray();
		this.rawBytes = rawBytesValue != null ? rawBytesValue : new byte[0];
		this.date = new Date(p.readLong());
		// Enum values travel as ordinals that index getEnumConstants(), so reordering
		// MessageDirection, MessageState2 or ItemType changes how existing parcels decode, and an
		// out-of-range int throws ArrayIndexOutOfBoundsException.
		this.kind = MessageDirection.class.getEnumConstants()[p.readInt()];
		this.edited = Utilities.l(p);
		this.sender = Utilities.m(p);
		String recipientValue = p.readString();
		this.recipient = recipientValue != null ? recipientValue : "";
		StringPair senderInfoValue = (StringPair) p.readTypedObject(StringPair.CREATOR);
		this.senderInfo = senderInfoValue != null ? senderInfoValue : StringPair.EMPTY;
		String subjectValue = p.readString();
		this.subject = subjectValue != null ? subjectValue : "";
		this.priority = MessageState2.class.getEnumConstants()[p.readInt()];
		this.contentType = ItemType.class.getEnumConstants()[p.readInt()];
		String messageIdValue = p.readString();
		// A missing id is rebuilt from the date. A time of 1000 ms gives
		// "com.dorvano.client.glasses.1000".
		this.messageId = messageIdValue != null ? messageIdValue : buildMessageId(this.date);
	}

	// Two dates with the same millisecond value produce the same id, because the id holds only the
	// fixed prefix and getTime().
	public static String buildMessageId(@NonNull Date theDate) {
		Locale locale = Locale.getDefault();
		BaseApplication.getInstance();
		return String.format(locale, "%s.%d", "com.dorvano.client.glasses", theDate.getTime());
	}

	// Instance Interface
	@Override
	public int describeContents() {
		return 0;
	}
	// Enum fields are compared by identity, the other fields with Objects.equals, and the payload
	// by content with Arrays.equals. The cache fields are ignored, so a message whose JSON or
	// bitmap has been decoded still equals an undecoded copy.
	@Override
	public boolean equals(Object o) {
		if (o instanceof ChatRoomMessage cr2) {
			if (this == o) {
				return true;
			}
			if (kind != cr2.kind) {
				return false;
			}
			if (edited != cr2.edited) {
				return false;
			}
			if (priority != cr2.priority) {
				return false;
			}
			if (contentType != cr2.contentType) {
				return false;
			}
			if (!Objects.equals(date, cr2.date)) {
				return false;
			}
			if (!Objects.equals(sender, cr2.sender)) {
				return false;
			}
			if (!Objects.equals(recipient, cr2.recipient)) {
				return false;
			}
			if (!Objects.equals(senderInfo, cr2.senderInfo)) {
				return false;
			}
			if (!Objects.equals(subject, cr2.subject)) {
				return false;
			}
			if (!Objects.equals(messageId, cr2.messageId)) {
				return false;
			}
			return Arrays.equals(rawBytes, cr2.rawBytes);
		}
		return false;
	}
	@Override
	public int hashCode() {
		// Uses exactly the fields that equals compares: edited is mixed in through
		// HashUtils.combine and the other hashes are summed.
		return HashUtils.combine(Objects.hashCode(kind) + Objects.hashCode(date) + Arrays.hashCode(rawBytes), edited)
			+ Objects.hashCode(sender) + Objects.hashCode(recipient) + Objects.hashCode(senderInfo)
			+ Objects.hashCode(subject) + Objects.hashCode(priority) + Objects.hashCode(contentType)
			+ Objects.hashCode(messageId);
	}
	// Writes in the order the Parcel constructor reads. A null rawBytes is written by
	// writeByteArray as a missing array, which the constructor reads back as an empty one.
	@Override
	public void writeToParcel(@NonNull Parcel p, int v) {
		p.writeByteArray(rawBytes);
		p.writeLong(date.getTime());
		p.writeInt(kind.ordinal());
		Utilities.s(p, edited);
		Utilities.t(p, sender);
		p.writeString(recipient);
		p.writeTypedObject(senderInfo, v);
		p.writeString(subject);
		p.writeInt(priority.ordinal());
		p.writeInt(contentType.ordinal());
		p.writeString(messageId);
	}
	@Override
	public String getLogTagPrefix() {
		return "ChatRoomMessage";
	}

	public String getSender() {
		return sender;
	}
	@NonNull
	public String getRecipient() {
		return recipient;
	}
	@NonNull
	public StringPair getSenderInfo() {
		return senderInfo;
	}
	@NonNull
	public String getSubject() {
		return subject;
	}
	@NonNull
	public MessageState2 getPriority() {
		return priority;
	}
	// Only TEXT, LEGACY_TEXT, LEGACY_LINK, WORKFLOW and WORKFLOW_EXECUTION payloads are parsed,
	// and any other type returns null without touching rawBytes. The parsed object is held in the
	// soft reference jsonCache, which the other JSON-based accessors reach only through this
	// method.
	@Nullable
	public JSONObject getJson() {

		// Decode JSON.
		if (contentType == ItemType.TEXT || contentType == ItemType.LEGACY_TEXT
			|| contentType == ItemType.LEGACY_LINK
			|| contentType == ItemType.WORKFLOW || contentType == ItemType.WORKFLOW_EXECUTION) {
			JSONObject jsonObject = Utilities.p(jsonCache);
			if (jsonObject == null) {
				String jsonText = new String(rawBytes, StandardCharsets.UTF_8);
				jsonObject = JsonUtils.parseObject(jsonText);
				// A failed parse stores null, so a malformed payload is parsed again on every
				// call.
				jsonCache = jsonObject != null ? new SoftReference<>(jsonObject) : null;
			}
			return jsonObject;
		}
		return null;
	}
	// For TEXT and LEGACY_LINK, a missing "text" key or an unparsable payload yields null; the
	// workflow and image types always yield null here.
	@Nullable
	public String getText() {

		// Legacy text is stored as raw bytes, the other types in the JSON payload.
		if (contentType == ItemType.TEXT || contentType == ItemType.LEGACY_LINK
				|| contentType == ItemType.LEGACY_TEXT) {
			String text = Utilities.p(textCache);
			if (text == null) {
				if (contentType == ItemType.LEGACY_TEXT) {
					text = new String(rawBytes, StandardCharsets.UTF_8);
				}
				else {
					JSONObject json = getJson();
					if (json != null) {
						text = JsonUtils.getStringOrDefault(json, TEXT_KEY, null);
					}
				}
				textCache = Utilities.r(text);
			}
			return text;
		}
		return null;
	}
	// Returns the link URI together with its character range. TEXT keeps the range as a nested
	// "range" object with "location" and "length". LEGACY_LINK keeps it as a "uriRange" string
	// made of range: followed by that JSON object. The URI and both numbers are all required; any
	// failure gives null, and only the LEGACY_LINK path logs the reason.
	@Nullable
	public ImageKey getLinkRange() {
		if (contentType == ItemType.TEXT || contentType == ItemType.LEGACY_LINK) {
			ImageKey linkRange = Utilities.p(linkCache);
			if (linkRange == null) {
				JSONObject json = getJson();
				linkRange = null;
				if (json != null) {
					String link = JsonUtils.getStringOrDefault(json, URI_KEY, null);
					if (link != null) {
						TextRange range = null;
						if (contentType == ItemType.LEGACY_LINK) {
							String unparsedUriRange = JsonUtils.getStringOrDefault(json, URI_RANGE_KEY, null);
							if (TextUtils.isEmpty(unparsedUriRange)) {
								// TextUtils.isEmpty covers both a missing key and an empty string.
								AppLog.error("Range", "Failed to parse string: string is empty.");
							}
							else if (unparsedUriRange.startsWith(RANGE_KEY + ':')) {
								// Six is the length of the prefix "range:" built from RANGE_KEY;
								// for range:{"location":4,"length":5} the remainder parses to
								// location 4 and length 5.
								String uriRange = unparsedUriRange.substring(6);
								JSONObject uriRangeObject = JsonUtils.parseObject(uriRange);
								if (uriRangeObject != null) {
									Integer locationValue = JsonUtils.getIntOrNull(LOCATION_KEY, uriRangeObject);
									int location;
									if (locationValue != null) {
										location = locationValue;
										Integer lengthValue = JsonUtils.getIntOrNull(LENGTH_KEY, uriRangeObject);
										int length;
										if (lengthValue != null) {
											length = lengthValue;
											range = new TextRange(location, length);
										}
										else {
											AppLog.error(
												"Range", String.format(Locale.US,
												"Failed to parse string content: missing range length. [content = '%s']",
												uriRange));
										}
									}
									else {
										AppLog.error(
											"Range", String.format(Locale.US,
											"Failed to parse string content: missing range location. [content = '%s']",
											uriRange));
									}
								}
								else {
									AppLog.error(
										"Range", String.format(Locale.US,
										"Failed to parse string content: not a valid JSON object. [content = "
										+ "'%s']", uriRange));
								}
							}
							else {
								AppLog.error(
									"Range", String.format(Locale.US,
									"Failed to parse string: missing prefix. [string = '%s']",
									unparsedUriRange));
							}
							if (range != null) {
								linkRange = new ImageKey(Uri.parse(link), range);
							}
						}
						else {
							JSONObject rangeJson = JsonUtils.getObjectOrNull(RANGE_KEY, json);
							if (rangeJson != null) {
								Integer locationValue = JsonUtils.getIntOrNull(LOCATION_KEY, rangeJson);
								Integer lengthValue = JsonUtils.getIntOrNull(LENGTH_KEY, rangeJson);
								if (locationValue != null && lengthValue != null) {
									int location = locationValue;
									int length = lengthValue;
									range = new TextRange(location, length);
									linkRange = new ImageKey(Uri.parse(link), range);
								}
							}
						}
					}
				}
				linkCache = Utilities.r(linkRange);
			}
			return linkRange;
		}
		return null;
	}
	// Parses the "from" entry of the nested "translation" object into a LocaleTag; only TEXT
	// messages carry translations.
	@Nullable
	public LocaleTag getTranslationFrom() {
		if (contentType == ItemType.TEXT) {
			LocaleTag translationFrom = Utilities.p(translationFromCache);
			if (translationFrom == null) {
				JSONObject translationValues = JsonUtils.getObjectOrNull(TRANSLATION_KEY, getJson());
				if (translationValues != null) {
					String translationFromDisplayString =
							JsonUtils.getStringOrDefault(translationValues, FROM_KEY, null);
					translationFrom = LocaleTag.parse(translationFromDisplayString);
				}
				translationFromCache = Utilities.r(translationFrom);
			}
			return translationFrom;
		}
		return null;
	}
	// TEXT_KEY_ALT holds the same "text" key as TEXT_KEY but is read inside the "translation"
	// object: for {"text":"hi","translation":{"text":"hola"}}, getText gives hi and this method
	// gives hola.
	@Nullable
	public String getTranslatedText() {
		if (contentType == ItemType.TEXT) {
			String translatedText = Utilities.p(translatedTextCache);
			if (translatedText == null) {
				String type = null;
				JSONObject translationValues = JsonUtils.getObjectOrNull(TRANSLATION_KEY, getJson());
				if (translationValues != null) {
					type = JsonUtils.getStringOrDefault(translationValues, TEXT_KEY_ALT, null);
				}
				translatedText = type;
				translatedTextCache = Utilities.r(translatedText);
			}
			return translatedText;
		}
		return null;
	}
	// Mirrors getTranslationFrom but reads the "to" entry instead.
	@Nullable
	public LocaleTag getTranslationTo() {
		if (contentType == ItemType.TEXT) {
			LocaleTag translationTo = Utilities.p(translationToCache);
			if (translationTo == null) {
				JSONObject translationValues = JsonUtils.getObjectOrNull(TRANSLATION_KEY, getJson());
				if (translationValues != null) {
					String translationToDisplayString =
							JsonUtils.getStringOrDefault(translationValues, TO_KEY, null);
					translationTo = LocaleTag.parse(translationToDisplayString);
				}
				translationToCache = Utilities.r(translationTo);
			}
			return translationTo;
		}
		return null;
	}
	// Builds a Workflow from the top-level workflowID and workflowName keys, each defaulting to ""
	// when absent; the cache is written only when the payload parses.
	@Nullable
	public Workflow getWorkflow() {
		if (contentType == ItemType.WORKFLOW) {
			Workflow workflow = Utilities.p(workflowCache);
			if (workflow == null) {
				JSONObject json = getJson();
				if (json != null) {
					String name = JsonUtils.optStringOrDefault(json, WORKFLOW_NAME_KEY, "");
					String id = JsonUtils.optStringOrDefault(json, WORKFLOW_ID_KEY, "");
					workflow = new Workflow(id, name);
					workflowCache = Utilities.r(workflow);
				}
			}
			return workflow;
		}
		return null;
	}
	// Reads the submitted flag, the execution id and a nested workflow object, and uses
	// Workflow.EMPTY when that nested object comes back null. As in getWorkflow, nothing is cached
	// when the payload fails to parse.
	@Nullable
	public WorkflowExecution getWorkflowExecution() {
		if (contentType == ItemType.WORKFLOW_EXECUTION) {
			WorkflowExecution workflowExecution = Utilities.p(workflowExecutionCache);
			if (workflowExecution == null) {
				JSONObject json = getJson();
				if (json != null) {
					boolean isSubmitted = JsonUtils.optBooleanOrDefault(WORKFLOW_EXECUTION_SUBMITTED_KEY, json);
					String id = JsonUtils.optStringOrDefault(json, WORKFLOW_EXECUTION_ID_KEY, "");
					Workflow workflow = null;
					JSONObject workflowJson = JsonUtils.optJsonObjectOrEmpty(WORKFLOW_EXECUTION_WORKFLOW_KEY, json);
					if (workflowJson != null) {
						String name = JsonUtils.optStringOrDefault(workflowJson, WORKFLOW_NAME_KEY, "");
						String workflowId = JsonUtils.optStringOrDefault(workflowJson, WORKFLOW_ID_KEY, "");
						workflow = new Workflow(workflowId, name);
					}
					workflowExecution = new WorkflowExecution(id, workflow == null ? Workflow.EMPTY : workflow, isSubmitted);
					workflowExecutionCache = Utilities.r(workflowExecution);
				}
			}
			return workflowExecution;
		}
		return null;
	}
	// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so a corrupt image
	// payload yields null.
	@Nullable
	public Bitmap getBitmap() {

		// Decode Bitmap.
		if (contentType == ItemType.IMAGE) {
			Bitmap bitmap = Utilities.p(bitmapCache);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length);
				bitmapCache = Utilities.r(bitmap);
			}
			return bitmap;
		}
		return null;
	}
	// Returns the plain text when there is no link range. Otherwise it colours blue and underlines
	// the characters from location up to location plus length, end excluded: location 4 and length
	// 5 mark characters 4 to 8. A range past the end of the text makes setSpan throw
	// IndexOutOfBoundsException.
	@Nullable
	public CharSequence getStyledText() {
		String text = getText();
		if (text == null) {
			return null;
		}
		ImageKey linkRange = getLinkRange();
		if (linkRange != null) {
			TextRange range = linkRange.owner;
			int location = range.location;
			int endLocation = range.length + location;
			SpannableStringBuilder styledText = new SpannableStringBuilder(text);
			styledText.setSpan(new ForegroundColorSpan(Color.BLUE), location, endLocation, 0);
			styledText.setSpan(new UnderlineSpan(), location, endLocation, 0);
			return styledText;
		}
		return text;
	}
	public boolean isEdited() {
		return edited;
	}
	// Returns the stored array itself, so a caller that writes into it changes this message's
	// payload and its equals and hashCode results.
	@NonNull
	public byte[] getRawBytes() {
		return rawBytes;
	}
	@NonNull
	public Date getDate() {
		return date;
	}
	@NonNull
	public ItemType getContentType() {
		return contentType;
	}
	@NonNull
	public String getMessageId() {
		return messageId;
	}
	@NonNull
	public MessageDirection getKind() {
		return kind;
	}
	// The names other callers use for the id and the content type.
	@NonNull
	public String getId() {
		return messageId;
	}
	@NonNull
	public ItemType getType() {
		return contentType;
	}
	@NonNull
	public ItemType getItemType() {
		return contentType;
	}
	@Nullable
	public AgreementData getParentMessage() {
		return (AgreementData) Utilities.a(this, AgreementData.CREATOR);
	}

	// Static Interface
	protected static final String TEXT_KEY = "text";
	// Same key as TEXT_KEY, but looked up inside the translation object rather than at the top
	// level of the payload.
	protected static final String TEXT_KEY_ALT = "text";
	protected static final String TRANSLATION_KEY = "translation";
	protected static final String FROM_KEY = "from";
	protected static final String TO_KEY = "to";
	protected static final String WORKFLOW_EXECUTION_WORKFLOW_KEY = "workflowExecutionWorkflow";
	protected static final String WORKFLOW_EXECUTION_ID_KEY = "workflowExecutionID";
	protected static final String WORKFLOW_EXECUTION_SUBMITTED_KEY = "workflowExecutionIsSubmitted";
	protected static final String WORKFLOW_NAME_KEY = "workflowName";
	protected static final String WORKFLOW_ID_KEY = "workflowID";
	// Besides naming the nested range object, RANGE_KEY followed by a colon forms the prefix of
	// legacy uriRange strings.
	protected static final String RANGE_KEY = "range";
	protected static final String URI_RANGE_KEY = "uriRange";
	protected static final String LOCATION_KEY = "location";
	protected static final String LENGTH_KEY = "length";
	protected static final String URI_KEY = "uri";
	// Per-message caches for the decoded views, held weakly and left out of equals, hashCode and
	// the parcel, so a copy rebuilt from a parcel starts with none of them filled.
	protected WeakReference<String> textCache;
	protected WeakReference<String> translatedTextCache;
	protected WeakReference<Workflow> workflowCache;
	protected WeakReference<WorkflowExecution> workflowExecutionCache;
	protected WeakReference<LocaleTag> translationToCache;
	protected WeakReference<LocaleTag> translationFromCache;
	protected WeakReference<ImageKey> linkCache;
}
