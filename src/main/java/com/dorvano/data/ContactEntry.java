/*
 * Holds a contact or channel operator with a presence status, and can be sent through an Android
 * Parcel. writeToParcel writes available, name, first name, last name and the status code in that
 * order, and the Parcel constructor reads them back in the same order, so the two must change
 * together. The later accessors are aliases over the same fields: admin maps to available; email,
 * username and id map to name; and customer code maps to contactId. contactId is not written to
 * the parcel, so it is null after a round trip.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ContactEntry extends BaseLoggable implements Parcelable
{
    public ContactEntry()
    {
        // Starting name as empty and status as OFFLINE gives getDisplayName and writeToParcel
        // values before any setter runs.
        this.name = "";
        this.status = PresenceStatus2.OFFLINE;
    }
    
    public ContactEntry(Parcel source)
    {
        this.available = Utilities.l(source);
        
        String name = source.readString();
        // A null name read from the parcel throws NullPointerException instead of being stored.
        Objects.requireNonNull(name);
        this.name = name;
        
        this.firstName = Utilities.m(source);
        this.lastName = Utilities.m(source);
        
        // Status travels as its int code, with OFFLINE passed as the fallback to fromCode.
        this.status = PresenceStatus2.fromCode(source.readInt(), PresenceStatus2.OFFLINE);
    }
    
    @Override
    public int describeContents() { return 0; }
    
    @Override
    public String getLogTagPrefix() { return "ChatChannelExpert"; }
    
    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }
    
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }
    
    public void setStatus(PresenceStatus2 status)
    {
        this.status = status;
    }
    
    public String getContactId() { return contactId; }
    
    /**
     * Prefers the full name built from firstName and lastName. When that is null or empty, it
     * falls back to name, which holds the sign-in name for channel operators.
     */
    public String getDisplayName()
    {
        String fullName = getFullName();
        if (TextUtils.isEmpty(fullName))
        {
            fullName = this.name;
        }
        return fullName;
    }
    
    public String getName() { return name; }
    
    public String getFullName()
    {
        return Strings.e(firstName, lastName);
    }
    
    @Override
    public void writeToParcel(Parcel destination, int flags)
    {
        Utilities.s(destination, this.available);
        
        destination.writeString(this.name);
        
        Utilities.t(destination, this.firstName);
        Utilities.t(destination, this.lastName);
        
        destination.writeInt(this.status.getCode());
    }
    
    /*
     * The names the channel parser and the channel screens use: the operator record's "admin" flag
     * is kept in available, its "email" (the operator's sign-in name, which identifies it) in name,
     * and its "customercode" in contactId.
     */
    public boolean isAdmin() { return available; }

    public void setAdmin(boolean admin) { this.available = admin; }

    /**
     * setEmail, getUsername and getId all use the name field, so setting the email replaces
     * whatever setName stored.
     */
    public void setEmail(String email) { this.name = email; }

    public String getUsername() { return name; }

    public String getId() { return name; }

    public void setCustomerCode(String customerCode) { this.contactId = customerCode; }

    public String getCode() { return contactId; }

    public String getLabel() { return getDisplayName(); }

    /**
     * isAvailable and isAdmin read the same flag.
     */
    public boolean isAvailable() { return available; }
    
    public void setAvailable(boolean available)
    {
        this.available = available;
    }
    
    /*Interface*/
    
    public static final Parcelable.Creator<ContactEntry> CREATOR = new ParcelCreator(4);
    
    /*Properties*/
    
    private boolean available;
    private String contactId;
    private String firstName;
    private String lastName;
    private String name;
    /**
     * Both constructors set status, and writeToParcel calls getCode on it.
     */
    @NotNull
    private PresenceStatus2 status;
}
