package com.dorvano.data;

import com.syvonia.jfkit.data.Image;

import java.util.Date;
import java.util.HashMap;

/**
 * A chat channel message (ChannelMsg on the socket), kept by ChatChannelsStore. A new message is
 * dated now, NOT_SENT and without translations.
 * <p>
 * The screens, the socket parser and the store name the same fields differently: identifier and
 * message id are the unique id, room id and channel id are the room, sender is the author, content
 * type and type are the data type, and the thumbnail is the image. Each pair reads and writes one
 * field.
 */
public final class ChatMessage {

    private String uniqueId;
    private String room;
    private MessageAuthor author;
    private ContentType dataType;
    private MessageState state = MessageState.NOT_SENT;
    private Date date = new Date();
    private String text;
    private LocaleTag locale;
    private LocaleTag translationSourceLocale;
    private HashMap<LocaleTag, String> translations = new HashMap<>();
    private Image image;

    /**
     * A shallow copy with its own translations map.
     */
    public ChatMessage copy() {
        final ChatMessage copy = new ChatMessage();
        copy.uniqueId = uniqueId;
        copy.room = room;
        copy.author = author;
        copy.dataType = dataType;
        copy.state = state;
        copy.date = date;
        copy.text = text;
        copy.locale = locale;
        copy.translationSourceLocale = translationSourceLocale;
        copy.translations = new HashMap<>(translations);
        copy.image = image;
        return copy;
    }

    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }
    public String getIdentifier() { return uniqueId; }
    public void setIdentifier(String identifier) { this.uniqueId = identifier; }
    public String getMessageId() { return uniqueId; }
    public void setMessageId(String messageId) { this.uniqueId = messageId; }

    /**
     * The name ImageStore keeps this message's picture under, in its "chatO2O" folder.
     */
    public String getImageName() { return uniqueId; }

    public String getRoom() { return room; }
    public void setRoom(String room) { this.room = room; }
    public String getRoomId() { return room; }
    public void setRoomId(String roomId) { this.room = roomId; }
    public void setChannelId(String channelId) { this.room = channelId; }

    public MessageAuthor getAuthor() { return author; }
    public void setAuthor(MessageAuthor author) { this.author = author; }
    public MessageAuthor getSender() { return author; }
    public void setSender(MessageAuthor sender) { this.author = sender; }

    public ContentType getDataType() { return dataType; }
    public void setDataType(ContentType dataType) { this.dataType = dataType; }
    public ContentType getContentType() { return dataType; }
    public void setContentType(ContentType contentType) { this.dataType = contentType; }
    public void setType(ContentType type) { this.dataType = type; }

    public MessageState getState() { return state; }
    public void setState(MessageState state) { this.state = state; }

    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public LocaleTag getLocale() { return locale; }
    public void setLocale(LocaleTag locale) { this.locale = locale; }

    public LocaleTag getTranslationSourceLocale() { return translationSourceLocale; }
    public void setTranslationSourceLocale(LocaleTag locale) { this.translationSourceLocale = locale; }

    public HashMap<LocaleTag, String> getTranslations() { return translations; }
    public void setTranslations(HashMap<LocaleTag, String> translations) { this.translations = translations; }
    public void setTranslation(LocaleTag locale, String text) { translations.put(locale, text); }

    public Image getImage() { return image; }
    public void setImage(Image image) { this.image = image; }
    public void setThumbnail(Image thumbnail) { this.image = thumbnail; }
}
