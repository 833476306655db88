/*
 * Builds a chat summary from a server JSON object and exposes it through getters. fromJson is the
 * only code that assigns the private fields, and none has a setter, so a summary's fields stay as
 * parsed. It copies the scalar values and parses the last-message date from an ISO 8601 string. It
 * creates the nested operator profile, customer company and customer objects only when their JSON
 * sub-objects are present.
 */
package com.dorvano.data;

import android.text.TextUtils;
import android.util.Base64;

import app.device.IsoDateConverter;
import app.device.JsonUtils;

import java.util.Date;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 A representation of a chat dialog or channel
 */
@SuppressWarnings("unused")
public final class ChatSummary
{
    /**
     Returns a chat entity converted from the given JSON object.
     
     @param json
     a JSON object conforming to this chat's structure
     
     @return a new, non-{@code null} value or {@code null} if the given object is
     {@code null}
     */
    @Nullable
    public static ChatSummary fromJson(@Nullable JSONObject json)
    {
        // A null object yields a null summary rather than an empty one.
        if (json == null) { return null; }
        
        ChatSummary chatSummary = new ChatSummary();
        
        // Text fields are read with a null default, so an absent key leaves the field null, not
        // empty.
        chatSummary.id = JsonUtils.getStringOrDefault(json, "_id", null);
        
        chatSummary.unreadMessages = JsonUtils.optIntOrDefault("unread_messages", json);
        
        chatSummary.fromOperator = JsonUtils.optBooleanOrDefault("from_oper", json);
        
        chatSummary.lastMessageText = JsonUtils.getStringOrDefault(json, "last_message_text", null);
        
        // The date string is read with a null default and passed straight to the ISO 8601 parser,
        // so how a missing date ends up depends on that parser.
        chatSummary.lastMessageDate = IsoDateConverter.parseIso8601(JsonUtils.getStringOrDefault(json,
                                                                                                 "last_message_date",
                                                                                                 null));
        
        // version is a boxed Integer so it can hold null, unlike unreadMessages and fromOperator,
        // which are primitives filled from the opt... defaults.
        chatSummary.version = JsonUtils.getIntOrNull("__v", json);
        
        // Each nested object here (operator, customer company, customer) is built only when its
        // key holds a JSON object; otherwise the matching field stays null.
        JSONObject operatorJson = JsonUtils.getObjectOrNull("operator", json);
        UserProfile operator;
        if (operatorJson == null) { operator = null; }
        else
        {
            operator = new UserProfile();
            operator.setUniqueId(JsonUtils.getStringOrDefault(operatorJson, "uniqueID", null));
            operator.setEmail(JsonUtils.getStringOrDefault(operatorJson, "email", null));
            operator.setFirstName(JsonUtils.getStringOrDefault(operatorJson, "firstName", null));
            operator.setLastName(JsonUtils.getStringOrDefault(operatorJson, "lastName", null));
            operator.setInitials(JsonUtils.getStringOrDefault(operatorJson, "initials", null));
            
            // the picture arrives as a Base64 string
            String bitmap = JsonUtils.getStringOrDefault(operatorJson, "bitmap", null);
            // An absent or empty picture string leaves the profile without a photo. A non-empty
            // string is decoded with Android's Base64 DEFAULT flags, which throw
            // IllegalArgumentException on malformed input and abort the whole parse.
            if (!TextUtils.isEmpty(bitmap)) { operator.setPhoto(Base64.decode(bitmap, Base64.DEFAULT)); }
        }
        chatSummary.operator = operator;
        
        JSONObject customerCompanyJson = JsonUtils.getObjectOrNull("customer_company", json);
        Channel customerCompany;
        if (customerCompanyJson == null) { customerCompany = null; }
        else
        {
            customerCompany = new Channel();
            // Only the name is copied from the customer company object.
            customerCompany.setName(JsonUtils.getStringOrDefault(customerCompanyJson, "name", null));
        }
        chatSummary.customerCompany = customerCompany;
        
        JSONObject customerJson = JsonUtils.getObjectOrNull("customer", json);
        Customer customer = null;
        if (customerJson != null)
        {
            customer = new Customer();
            customer.setCode(JsonUtils.getStringOrDefault(customerJson, "code", null));
            customer.setFirstName(JsonUtils.getStringOrDefault(customerJson, "firstName", null));
            customer.setLastName(JsonUtils.getStringOrDefault(customerJson, "lastName", null));
        }
        chatSummary.customer = customer;
        
        return chatSummary;
    }
    
    /*Properties*/
    
    private Channel customerCompany;
    
    private Customer customer;
    
    private String id;
    
    private Date lastMessageDate;
    
    private String lastMessageText;
    
    /**
     the profile of the chat's operator
     */
    private UserProfile operator;
    
    /**
     the number of messages not yet read
     */
    private int unreadMessages;
    
    private boolean fromOperator;
    
    private Integer version;
    
    public Channel getCustomerCompany() { return customerCompany; }
    
    public Customer getCustomer() { return customer; }
    
    public String getId() { return id; }
    
    public Date getLastMessageDate() { return lastMessageDate; }
    
    public String getLastMessageText() { return lastMessageText; }
    
    public UserProfile getOperator() { return operator; }
    
    /**
     * The int field is boxed on return, so this never returns null, even when the JSON had no
     * "unread_messages".
     */
    public Integer getUnreadMessages() { return unreadMessages; }
}
