package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.callbacks.AppLog;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import app.device.JsonUtils;
import app.dispatch.HashUtils;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 A generic representation of a customer/user, including guest and social
 customers
 */
public final class Customer2 extends BaseLoggable implements Cloneable, Parcelable
{
    /**
     Creates an instance with the specific code.
     @param code the code of the generic customer
     */
    public Customer2(String code) { this.code = code; }
    
    /**
     Returns a copy of this customer.
     
     @return a new, non-{@code null} value
     */
    @NotNull
    public Customer2 copy()
    {
        // Customer2 implements Cloneable, so clone() gives a shallow field copy. The final code
        // string is shared.
        try { return (Customer2) this.clone(); } catch (CloneNotSupportedException ex) { /*Should never occur.*/ }
        return (Customer2) Utilities.a(this, CREATOR);
    }
    
    /**
     Returns a short and human-friendly string to identify this customer.
     
     @return a non-{@code null} string
     */
    @Contract(pure = true)
    @NotNull
    public String getDisplayName()
    {
        // Order of preference: the combined first and last name, then the username, then the code.
        String result = Strings.e(this.firstName, this.lastName);
        if (!TextUtils.isEmpty(result)) { return result; }
        
        if (!TextUtils.isEmpty(this.username))
        {
            result = this.username;
            if (!TextUtils.isEmpty(result)) { return result; }
        }
        
        // The code may be empty, for instance for an instance built with the no-arg constructor.
        return this.code;
    }
    
    /**
     Creates a generic customer instance from a JSON object.
     
     @param json
     a JSON object conforming to the given structure
     
     @return a new generic customer instance or {@code null} if the given object
     is {@code null}
     */
    @Nullable
    public static Customer2 fromJson(@Nullable JSONObject json)
    {
        if (json == null) { return null; }
        
        // A missing code becomes an empty string, never null. Missing flags take their defaults.
        Customer2 item = new Customer2(JsonUtils.optStringOrDefault(json, "code", "")); // code
        item.firstName = JsonUtils.getStringOrDefault(json, "first_name", null);
        item.guest = JsonUtils.optBooleanOrDefault("guest", json);
        item.lastName = JsonUtils.getStringOrDefault(json, "last_name", null);
        item.password = JsonUtils.getStringOrDefault(json, "password", null);
        item.social = JsonUtils.optBooleanOrDefault("social", json);
        item.username = JsonUtils.getStringOrDefault(json, "username", null);
        item.validating = JsonUtils.optBooleanOrDefault("validating", json);
        item.webToken = JsonUtils.getStringOrDefault(json, "webtoken", null);
        
        return item;
    }
    
    /**
     Creates a list of generic customers from a JSON object.
     
     @param json
     a JSON object conforming to the given structure
     
     @return a potentially empty list or
     {@code null} if the given object is {@code null}
     */
    @Nullable
    public static List<Customer2> fromJsonList(@Nullable JSONObject json)
    {
        // Keys are ignored and only object values become customers. Others are skipped.
        if (json == null) { return null; }
        
        int count = json.length();
        // An empty input yields the immutable empty list, while other inputs yield a new
        // ArrayList. Callers must not add to the result without checking.
        if (count == 0) { return Collections.emptyList(); }
        
        ArrayList<Customer2> items = new ArrayList<>(count);
        
        Customer2 item;
        
        Iterator<String> keys = json.keys();
        while (keys.hasNext())
        {
            item = fromJson(JsonUtils.getObjectOrNull(keys.next(), json));
            if (item != null) { items.add(item); }
        }
        
        return items;
    }
    
    /**
     Returns all non-guest and non-validating customers from the given list.
     
     @param list
     a non-{@code null} value
     
     @return a non-{@code null} value
     */
    @NotNull
    @Contract(pure = true)
    public static List<Customer2> filterRegular(@NotNull List<Customer2> list)
    {
        // Drops guests and customers still being validated. Social customers are kept, and order
        // is preserved. Empty input returns the immutable empty list.
        if (list.isEmpty()) { return Collections.emptyList(); }
        
        ArrayList<Customer2> items = new ArrayList<>();
        for (Customer2 customer : list)
        {
            if (customer.guest || customer.validating) { continue; }
            items.add(customer);
        }
        return items;
    }
    
    /**
     Returns the given customer code with more desirable groupings of characters.
     
     @param value
     a non-{@code null} string
     
     @return a non-{@code null} string
     */
    @NotNull
    public static String formatCode(@NotNull String value)
    {
        // Only a nine-character value can be regrouped. Any other length is returned unchanged.
        if (value.length() == 9)
        {
            Set<Character> NUMBERS = Strings.b("0123456789");
            
            Set<Character> valueSet = Strings.b(value);
            
            // If either set is null the value is returned unchanged.
            if ((NUMBERS != null) && (valueSet != null) && NUMBERS.containsAll(valueSet))
            {
                // extract the parts and re-assemble
                value = value.substring(0, 3) + "-" + value.substring(3, 6) + "-" + value.substring(6, 9);
            }
        }
        
        return value;
    }
    
    // OBJECT method(s)...
    
    @Override
    @Contract(pure = true)
    public boolean equals(Object other)
    {
        // All fields take part, including password and webToken, so customers that differ only in
        // token are not equal.
        if (other instanceof Customer2)
        {
            Customer2 item = (Customer2) other;
            
            if (this == other) { return true; }
            else if (this.guest != item.guest) { return false; }
            else if (this.social != item.social) { return false; }
            else if (this.validating != item.validating) { return false; }
            
            else if (!Objects.equals(this.code, item.code)) { return false; }
            else if (!Objects.equals(this.firstName, item.firstName)) { return false; }
            else if (!Objects.equals(this.lastName, item.lastName)) { return false; }
            else if (!Objects.equals(this.password, item.password)) { return false; }
            else if (!Objects.equals(this.username, item.username)) { return false; }
            
            return Objects.equals(this.webToken, item.webToken);
        }
        else { return false; }
    }
    
    @Override
    @Contract(pure = true)
    public int hashCode()
    {
        // Uses the same fields as equals, so equal customers hash alike. The order of the combine
        // steps changes the result.
        int hash = Objects.hashCode(this.code);
        hash = HashUtils.combine(Objects.hashCode(this.firstName) + hash, guest);
        hash += Objects.hashCode(this.lastName);
        hash = HashUtils.combine(Objects.hashCode(this.password) + hash, social);
        hash = HashUtils.combine(Objects.hashCode(this.username) + hash, this.validating);
        hash += Objects.hashCode(this.webToken);
        return hash;
    }
    
    @Override
    public String getLogTagPrefix() { return "Customer"; }
    
    @Override
    @Contract(pure = true)
    public String toString()
    {
        // A fixed US locale keeps the output the same whatever the device locale.
        Formatter f = new Formatter(Locale.US);
        
        f.format("%s { code = '%s'", AppLog.tagOf(this), this.code);
        f.format("; userName = '%s'", this.username);
        f.format("; password = '%s'", (this.password == null) ? null : "***");
        f.format("; firstName = '%s'", this.firstName);
        
        f.format("; isGuest = '%s'", this.guest);
        f.format("; isSocial = '%s'", this.social);
        f.format("; isValidating = '%s'", this.validating);
        
        f.format("; webToken = '%s'", (this.webToken == null) ? null : "***");
        
        f.format(" }");
        
        return f.toString();
    }
    
    // PARCELABLE method(s)...
    
    @Override
    public int describeContents() { return 0; }
    
    /**
     * The write order is the parcel format. Customer2(Parcel) reads the fields back in exactly
     * this order.
     */
    @Override
    public void writeToParcel(Parcel destination, int flags)
    {
        destination.writeString(this.code);
        
        Utilities.t(destination, this.firstName);
        
        Utilities.s(destination, this.guest);
        
        Utilities.t(destination, this.lastName);
        Utilities.t(destination, this.password);
        
        Utilities.s(destination, this.social);
        
        Utilities.t(destination, this.username);
        
        Utilities.s(destination, this.validating);
        
        Utilities.t(destination, this.webToken);
    }
    
    /**
     * Reads in writeToParcel order. A null code becomes an empty string, keeping the final code
     * non-null.
     */
    public Customer2(Parcel source)
    {
        String binding = source.readString();
        this.code = (binding == null) ? "" : binding;
        
        this.firstName = Utilities.m(source);
        
        this.guest = Utilities.l(source);
        
        this.lastName = Utilities.m(source);
        this.password = Utilities.m(source);
        
        this.social = Utilities.l(source);
        
        this.username = Utilities.m(source);
        
        this.validating = Utilities.l(source);
        
        this.webToken = Utilities.m(source);
    }
    
    /**
     * Starts with an empty code and null names and credentials.
     */
    public Customer2() { this(""); }
    
    /*Interface*/
    
    public static final Parcelable.Creator<Customer2> CREATOR = new ParcelCreator(12);
    
    /*Properties*/
    
    /**
     the customer's code
     */
    @NotNull
    public final String code;
    
    /**
     the first name of the customer
     */
    public String firstName;
    
    /**
     indicates if this customer is a guest
     */
    public boolean guest;
    
    /**
     the last name of the customer
     */
    public String lastName;
    
    /**
     the password for the customer account
     */
    public String password;
    
    /**
     indicates if this is a social customer
     */
    public boolean social;
    
    /**
     the username for the customer account
     */
    public String username;
    
    /**
     indicates if this customer is still being validated
     */
    public boolean validating;
    
    /**
     the customer's web token
     */
    public String webToken;
}
