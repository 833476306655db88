package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.JsonUtils;
import app.dispatch.HashUtils;

import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 A generic representation of a company
 */
public final class Company implements Cloneable, Parcelable
{
    /**
     * Delegates with an empty code, so the contact method starts as chat and the phone list starts
     * empty rather than null.
     */
    public Company() { this(""); }
    
    /**
     * The argument is ignored; only its presence selects this overload. Every field keeps its Java
     * default: references are null and flags are false.
     */
    public Company(int dummy) { }
    
    /**
     Creates an instance with the specified attributes.
     @param code the non-null code of the company
     */
    public Company(@NotNull String code)
    {
        // These match the fallbacks the JSON readers use, so a missing contact method or phone
        // array gives the same values as a freshly built company.
        this.offlineContactMethod = ContactChannel.CHAT;
        this.offlinePhones = Collections.emptyList();
        this.code = code;
    }
    
    /**
     Returns a copy of this company.
     
     @return a new, non-{@code null} value
     */
    @NotNull
    public Company copy()
    {
        // Company implements Cloneable, so clone() makes a shallow copy: both copies share the
        // same offlinePhones list object.
        try { return (Company) this.clone(); } catch (CloneNotSupportedException ex) { /*Should never occur.*/ }
        // Only reached if clone throws.
        return (Company) Utilities.a(this, CREATOR);
    }
    
    /**
     Creates a company instance from a JSON object of a full company entity.
     
     @param json
     a JSON object conforming to the given structure
     
     @return a new company instance or {@code null} if the given object is
     {@code null}
     */
    @Nullable
    public static Company fromJson(@Nullable JSONObject json)
    {
        if (json == null) return null;
        
        // The code is read with an empty-string default when company_code is absent.
        Company item = new Company(JsonUtils.optStringOrDefault(json, "company_code", "") /*code*/);
        
        item.address = JsonUtils.getStringOrDefault(json, "address", null);
        
        // The chat, guest and queue flags default to true when no boolean is read. The
        // queue-groups and PIN flags below default to false.
        Boolean chatAllowed = JsonUtils.getBooleanOrNull("company_chat_allowed", json);
        item.chatAllowed = (chatAllowed == null) ? Boolean.TRUE : chatAllowed;
        
        Boolean guestAllowed = JsonUtils.getBooleanOrNull("anonymous_allowed", json);
        item.guestAllowed = (guestAllowed == null) ? Boolean.TRUE : guestAllowed;
        
        item.homeText = JsonUtils.getStringOrDefault(json, "home_page_text", null);
        
        item.info = JsonUtils.getStringOrDefault(json, "info", null);
        
        item.name = JsonUtils.getStringOrDefault(json, "company_name", null);
        
        // A missing or unrecognised contact_method falls back to chat.
        item.offlineContactMethod = ContactChannel.fromValue(JsonUtils.getStringOrDefault(json, "contact_method", null),
                                                             ContactChannel.CHAT);
        
        // Server phones are objects carrying a "phone" field, not plain strings. They use a
        // different converter from the stored format.
        item.offlinePhones = convertPhonesJsonToList(JsonUtils.getArrayOrNull("phones_not_online", json));
        
        Boolean queueAllowed = JsonUtils.getBooleanOrNull("company_queue_allowed", json);
        item.queueAllowed = (queueAllowed == null) ? Boolean.TRUE : queueAllowed;
        
        Boolean queueGroupsEnabled = JsonUtils.getBooleanOrNull("company_queue_lists", json);
        item.queueGroupsEnabled = (queueGroupsEnabled == null) ? Boolean.FALSE : queueGroupsEnabled;
        
        item.queuePinDialogText = JsonUtils.getStringOrDefault(json, "company_queue_askpin_message", null);
        
        Boolean queuePinNeeded = JsonUtils.getBooleanOrNull("company_queue_askpin", json);
        item.queuePinNeeded = (queuePinNeeded == null) ? Boolean.FALSE : queuePinNeeded;
        
        // The queue selection header title and text are nested under "message". Without that
        // object both stay null.
        JSONObject headerJson = JsonUtils.getObjectOrNull("message", json);
        if (headerJson != null)
        {
            item.queueSelectionHeaderText = JsonUtils.getStringOrDefault(headerJson, "description", null);
            
            item.queueSelectionHeaderTitle = JsonUtils.getStringOrDefault(headerJson, "title", null);
        }
        
        // The server names the id "_id". toJson and fromOfflineJson use "id" instead.
        item.id = JsonUtils.getStringOrDefault(json, "_id", null);
        
        return item;
    }
    
    /**
     Creates a new company instance from a JSON object in the format produced
     by {@link #toJson()}.
     
     @param json
     a JSON object conforming to the given structure
     
     @return a new company instance or {@code null}
     if the given object is {@code null}
     */
    @Nullable
    public static Company fromOfflineJson(@Nullable JSONObject json)
    {
        // Reads the key names written by toJson, not the server's names. Any key renamed in one
        // method must be renamed in the other.
        if (json == null) { return null; }
        
        Company item = new Company();
        
        item.address = JsonUtils.getStringOrDefault(json, "address", null);
        
        Boolean chatAllowed = JsonUtils.getBooleanOrNull("chat_allowed", json);
        item.chatAllowed = (chatAllowed == null) ? Boolean.TRUE : chatAllowed;
        
        item.code = JsonUtils.optStringOrDefault(json, "code", "");
        
        Boolean guestAllowed = JsonUtils.getBooleanOrNull("guest_allowed", json);
        item.guestAllowed = (guestAllowed == null) ? Boolean.TRUE : guestAllowed;
        
        item.homeText = JsonUtils.getStringOrDefault(json, "home_text", null);
        
        item.info = JsonUtils.getStringOrDefault(json, "info", null);
        
        item.name = JsonUtils.getStringOrDefault(json, "name", null);
        
        item.offlineContactMethod = ContactChannel.fromValue(JsonUtils.getStringOrDefault(json,
                                                                                          "offline_contact_method",
                                                                                          null),
                                                             ContactChannel.CHAT);
        
        // Stored phones are plain strings, so they go through the offline converter.
        item.offlinePhones = convertOfflinePhonesJsonToList(JsonUtils.getArrayOrNull("offline_phones", json));
        
        Boolean queueAllowed = JsonUtils.getBooleanOrNull("queue_allowed", json);
        item.queueAllowed = (queueAllowed == null) ? Boolean.TRUE : queueAllowed;
        
        item.queueGroupsEnabled = JsonUtils.optBooleanOrDefault("queue_groups_enabled", json);
        
        item.queuePinDialogText = JsonUtils.getStringOrDefault(json, "queue_pin_dialog_text", null);
        
        item.queuePinNeeded = JsonUtils.optBooleanOrDefault("queue_pin_needed", json);
        
        // These dotted names are the same keys toJson writes for the header text and title.
        item.queueSelectionHeaderText = JsonUtils.getStringOrDefault(json, "queue_selection_header.text", null);
        
        item.queueSelectionHeaderTitle = JsonUtils.getStringOrDefault(json, "queue_selection_header.title", null);
        
        item.id = JsonUtils.getStringOrDefault(json, "id", null);
        
        return item;
    }
    
    /**
     Creates a new list of company entities from a JSON object whose values are
     companies in the format produced by {@link #toJson()}.
     
     @param json
     a JSON object conforming to the given structure
     
     @return a new list or {@code null} if the given object is {@code null}
     */
    @Nullable
    public static ArrayList<Company> listFromJson(@Nullable JSONObject json)
    {
        // Only the values are used; keys are ignored. Values that are not objects are skipped, and
        // the result follows the JSON object's key iteration order.
        if (json == null) { return null; }
        
        // The key count is an upper bound on the result size.
        ArrayList<Company> items = new ArrayList<>(json.length());
        
        Iterator<String> keys = json.keys();
        Company item;
        while (keys.hasNext())
        {
            item = fromOfflineJson(JsonUtils.getObjectOrNull(keys.next(), json));
            
            if (item != null) { items.add(item); }
        }
        
        return items;
    }
    
    /**
     Creates an instance from the given JSON object of a small company summary.
     
     @param json
     a JSON object conforming to the given structure
     
     @return a new company instance or {@code null} if the given object is
     {@code null}
     */
    @Nullable
    public static Company fromSummaryJson(@Nullable JSONObject json)
    {
        // A summary carries only identity, address, info and the allow flags. Home text, queue
        // texts and the PIN settings stay at their defaults: contact method chat, phones empty,
        // the other two flags false.
        if (json == null) { return null; }
        
        Company item = new Company();
        
        item.address = JsonUtils.getStringOrDefault(json, "address", null);
        
        Boolean chatAllowed = JsonUtils.getBooleanOrNull("company_chat_allowed", json);
        item.chatAllowed = (chatAllowed == null) ? Boolean.TRUE : chatAllowed;
        
        item.code = JsonUtils.optStringOrDefault(json, "company_code", "");
        
        Boolean guestAllowed = JsonUtils.getBooleanOrNull("anonymous_allowed", json);
        item.guestAllowed = (guestAllowed == null) ? Boolean.TRUE : guestAllowed;
        
        item.info = JsonUtils.getStringOrDefault(json, "info", null);
        
        item.name = JsonUtils.getStringOrDefault(json, "company_name", null);
        
        Boolean queueAllowed = JsonUtils.getBooleanOrNull("company_queue_allowed", json);
        item.queueAllowed = (queueAllowed == null) ? Boolean.TRUE : queueAllowed;
        
        item.id = JsonUtils.getStringOrDefault(json, "_id", null);
        
        return item;
    }
    
    // OBJECT method(s)...
    
    @Override
    @Contract(pure = true)
    public boolean equals(Object other)
    {
        // Flags and the contact method are compared directly. Strings and the phone list are
        // compared by value, with two nulls counting as equal.
        if (this == other) { return true; }
        else if (other instanceof Company)
        {
            Company item = (Company) other;
            
            if (this.chatAllowed != item.chatAllowed) { return false; }
            else if (this.guestAllowed != item.guestAllowed) { return false; }
            else if (this.queueAllowed != item.queueAllowed) { return false; }
            else if (this.queueGroupsEnabled != item.queueGroupsEnabled) { return false; }
            else if (this.queuePinNeeded != item.queuePinNeeded) { return false; }
            
            else if (this.offlineContactMethod != item.offlineContactMethod) { return false; }
            
            else if (!Objects.equals(this.address, item.address)) { return false; }
            else if (!Objects.equals(this.code, item.code)) { return false; }
            else if (!Objects.equals(this.homeText, item.homeText)) { return false; }
            else if (!Objects.equals(this.info, item.info)) { return false; }
            else if (!Objects.equals(this.name, item.name)) { return false; }
            
            else if (!Objects.equals(this.queuePinDialogText, item.queuePinDialogText)) { return false; }
            else if (!Objects.equals(this.queueSelectionHeaderText, item.queueSelectionHeaderText)) { return false; }
            else if (!Objects.equals(this.queueSelectionHeaderTitle, item.queueSelectionHeaderTitle)) { return false; }
            
            else if (!Objects.equals(this.id, item.id)) { return false; }
            
            // List equality compares elements in order, so the same phones in another order are
            // not equal.
            return Objects.equals(this.offlinePhones, item.offlinePhones);
        }
        else { return false; }
    }
    
    @Override
    @Contract(pure = true)
    public int hashCode()
    {
        // Uses the same fields as equals, so equal companies hash alike. Some fields are mixed
        // through HashUtils.combine and others are added, so the order of these steps changes the
        // result.
        int hash = HashUtils.combine(Objects.hashCode(this.address), this.chatAllowed);
        hash = HashUtils.combine(Objects.hashCode(this.code) + hash, this.guestAllowed);
        
        hash += Objects.hashCode(this.homeText);
        hash += Objects.hashCode(this.info);
        hash += Objects.hashCode(this.name);
        
        hash += Objects.hashCode(this.offlineContactMethod);
        hash += Objects.hashCode(this.offlinePhones);
        
        hash = HashUtils.combine(hash, queueAllowed);
        hash = HashUtils.combine(hash, queueGroupsEnabled);
        hash += Objects.hashCode(this.queuePinDialogText);
        hash = HashUtils.combine(hash, queuePinNeeded);
        hash += Objects.hashCode(this.queueSelectionHeaderText);
        hash += Objects.hashCode(this.queueSelectionHeaderTitle);
        
        hash += Objects.hashCode(this.id);
        
        return hash;
    }
    
    /**
     Converts this company to a JSON object in the format read by
     {@link #fromOfflineJson(JSONObject)}.
     
     @return a potentially empty JSON object
     */
    @NotNull
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        
        JsonUtils.putSafely(json, "address", this.address);
        JsonUtils.putSafely(json, "chat_allowed", this.chatAllowed);
        JsonUtils.putSafely(json, "code", this.code);
        JsonUtils.putSafely(json, "guest_allowed", this.guestAllowed);
        JsonUtils.putSafely(json, "home_text", this.homeText);
        JsonUtils.putSafely(json, "info", this.info);
        JsonUtils.putSafely(json, "name", this.name);
        
        // The contact method is stored as its string value, which fromOfflineJson maps back
        // through ContactChannel.fromValue.
        JsonUtils.putSafely(json, "offline_contact_method", this.offlineContactMethod.value);
        
        // An empty phone list is passed as null rather than as an empty array. fromOfflineJson
        // turns a missing array back into an empty list.
        JSONArray phonesJson = null;
        if (!this.offlinePhones.isEmpty())
        {
            phonesJson = new JSONArray();
            for (String phone : this.offlinePhones) { phonesJson.put(phone); }
        }
        JsonUtils.putSafely(json, "offline_phones", phonesJson);
        
        JsonUtils.putSafely(json, "queue_allowed", this.queueAllowed);
        JsonUtils.putSafely(json, "queue_groups_enabled", this.queueGroupsEnabled);
        JsonUtils.putSafely(json, "queue_pin_dialog_text", this.queuePinDialogText);
        JsonUtils.putSafely(json, "queue_pin_needed", this.queuePinNeeded);
        JsonUtils.putSafely(json, "queue_selection_header.text", this.queueSelectionHeaderText);
        JsonUtils.putSafely(json, "queue_selection_header.title", this.queueSelectionHeaderTitle);
        
        JsonUtils.putSafely(json, "id", this.id);
        
        return json;
    }
    
    // PARCELABLE method(s)...
    
    @Override
    public int describeContents() { return 0; }
    
    /**
     * The write order is the parcel format. The reader behind CREATOR must read the fields in
     * exactly this order and with matching types.
     */
    @Override
    public void writeToParcel(Parcel destination, int flags)
    {
        Utilities.t(destination, this.address);
        Utilities.s(destination, this.chatAllowed);
        destination.writeString(this.code);
        Utilities.s(destination, this.guestAllowed);
        Utilities.t(destination, this.homeText);
        Utilities.t(destination, this.info);
        Utilities.t(destination, this.name);
        
        destination.writeString(this.offlineContactMethod.value);
        
        destination.writeStringList(this.offlinePhones);
        
        Utilities.s(destination, this.queueAllowed);
        Utilities.s(destination, this.queueGroupsEnabled);
        Utilities.t(destination, this.queuePinDialogText);
        Utilities.s(destination, this.queuePinNeeded);
        Utilities.t(destination, this.queueSelectionHeaderText);
        Utilities.t(destination, this.queueSelectionHeaderTitle);
        
        Utilities.t(destination, this.id);
    }
    
    /*Interface*/
    
    public static final Parcelable.Creator<Company> CREATOR = new ParcelCreator(11);
    
    /*Static*/
    
    @NotNull
    private static List<String> convertOfflinePhonesJsonToList(@Nullable JSONArray phones)
    {
        // Keeps one entry per index, so the list has the same length as the array. Whenever no
        // string is obtained for an index, an empty string takes its place.
        if (phones == null) { return Collections.emptyList(); }
        
        ArrayList<String> items = new ArrayList<>();
        
        String value;
        for (int i = 0; i < phones.length(); ++i)
        {
            value = null;
            
            if (JsonUtils.hasIndex(phones, i, false))
            {
                value = (String) Utilities.b(String.class, phones.opt(i));
            }
            
            if (value == null)
            {
                value = "";
            }
            
            items.add(value);
        }
        
        // The result is unmodifiable, so a company's phones cannot be changed through this list.
        return Collections.unmodifiableList(items);
    }
    
    /**
     * Unlike the offline converter, this one drops entries. For example, [{"phone":"1"}, {}, 5]
     * gives ["1"], so indices do not line up with the source array.
     */
    @NotNull
    private static List<String> convertPhonesJsonToList(@Nullable JSONArray phones)
    {
        if (phones == null) { return Collections.emptyList(); }
        
        ArrayList<String> items = new ArrayList<>();
        
        JSONObject phoneJson;
        String value;
        for (int i = 0; i < phones.length(); ++i)
        {
            phoneJson = JsonUtils.getObjectAtOrNull(phones, i);
            if (phoneJson == null) { continue; }
            
            value = JsonUtils.getStringOrDefault(phoneJson, "phone", null);
            
            if (value != null) { items.add(value); }
        }
        
        return Collections.unmodifiableList(items);
    }
    
    /*Properties*/
    
    /**
     the company's address
     */
    public String address;
    
    /**
     indicates if chat is enabled for this company
     */
    public boolean chatAllowed;
    
    /**
     the company's code
     */
    public String code;
    
    /**
     indicates if guests are allowed to chat with the company's operators
     */
    public boolean guestAllowed;
    
    /**
     the company's home page text
     */
    public String homeText;
    
    /**
     additional arbitrary information
     */
    public String info;
    
    /**
     the company's name
     */
    public String name;
    
    /**
     the company's contact method if not online
     */
    public ContactChannel offlineContactMethod;
    
    /**
     the company's offline phone numbers
     */
    public List<String> offlinePhones;
    
    /**
     indicates if the queue feature is enabled on this company
     */
    public boolean queueAllowed;
    
    /**
     indicates if the group list is enabled for this company
     */
    public boolean queueGroupsEnabled;
    
    /**
     the company's queue entry pin code request dialog text
     */
    public String queuePinDialogText;
    
    /**
     indicates if the company takes a pin code before entering a queue
     */
    public boolean queuePinNeeded;
    
    /**
     the company's queue selection header text
     */
    public String queueSelectionHeaderText;
    
    /**
     the company's queue selection header title
     */
    public String queueSelectionHeaderTitle;
    
    /**
     the company's id
     */
    public String id;

    /*
     Display fields that the company-info merge (CompanyInfoCallback) and the assistance start
     (ExpertActivity) copy between companies. No reply parsed by fromJson carries them, so they
     stay null until one does; they are not stored.
     */
    public String description;
    public String logo;
    public String logoUrl;
    public String email;
    public String phone;
    public String website;
    public String primaryColor;
    public String secondaryColor;
    public String privacyPolicyUrl;
    public String termsUrl;
}
