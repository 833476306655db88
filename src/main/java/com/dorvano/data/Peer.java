/*
 * Mutable profile of a peer with four optional text fields (name, email, phone and address), each
 * null until set. The object can travel in a Parcel. writeToParcel writes the fields in a fixed
 * order, the Parcel constructor reads them back in that same order, and CREATOR builds instances
 * from a parcel.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

/**
 * Peer profile data including name, email, phone, and address.
 */
public final class Peer extends BaseLoggable implements Parcelable {

    // Static:
    public static final Creator<Peer> CREATOR = new ParcelCreator(18);

    // Private:
    @Nullable private String name;
    /**
     * All four fields may be null, and the no-argument constructor leaves every one of them null.
     */
    @Nullable private String email;
    @Nullable private String phone;
    @Nullable private String address;

    //-----------------------------------------------------------+
    // Constructors                                              |
    //-----------------------------------------------------------+

    public Peer() {
    }

    /**
     * Reads name, email, phone and address in exactly the order writeToParcel writes them.
     * Reordering either side alone shifts every value into the wrong field.
     */
    public Peer(final Parcel _in) {
        name = Utilities.m(_in);
        email = Utilities.m(_in);
        phone = Utilities.m(_in);
        address = Utilities.m(_in);
    }

    //-----------------------------------------------------------+
    // Describable Methods                                       |
    //-----------------------------------------------------------+

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no file descriptors, only the four strings.
        return 0;
    }

    //-----------------------------------------------------------+
    // Loggable Methods                                          |
    //-----------------------------------------------------------+

    @NonNull
    @Override
    public final String getLogTagPrefix() {
        return "Peer";
    }

    //-----------------------------------------------------------+
    // Parcelable Methods                                        |
    //-----------------------------------------------------------+

    @Override
    public void writeToParcel(final Parcel _out, int _flags) {
        // Same order as the Parcel constructor; adding a field means adding it at the same
        // position in both places.
        Utilities.t(_out, name);
        Utilities.t(_out, email);
        Utilities.t(_out, phone);
        Utilities.t(_out, address);
    }

    //-----------------------------------------------------------+
    // Accessors                                                 |
    //-----------------------------------------------------------+

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * The setters accept null and apply no validation, so any field can be cleared after being
     * set.
     */
    public void setName(@Nullable final String _name) {
        name = _name;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    public void setEmail(@Nullable final String _email) {
        email = _email;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    public void setPhone(@Nullable final String _phone) {
        phone = _phone;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    public void setAddress(@Nullable final String _address) {
        address = _address;
    }
}
