/*
 * Holds the code, email and names of a calling customer and passes them between Android components
 * as a Parcelable. Values go out through writeToParcel and come back through the Parcel
 * constructor, which CREATOR calls. The two must write and read the same four strings in the same
 * order. Its log tag and toString identify the type in logs.
 */
package app.calls;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.AppLog;

import com.dorvano.roots.BaseLoggable;

import java.util.Locale;
import java.util.Objects;

public final class IncomingCustomerCallData extends BaseLoggable implements CallData {
    private static final String TYPE_NAME = "IncomingCustomerCallData";

    public static final Parcelable.Creator<IncomingCustomerCallData> CREATOR =
            new Parcelable.Creator<IncomingCustomerCallData>() {
                @Override
                public IncomingCustomerCallData createFromParcel(Parcel source) {
                    return new IncomingCustomerCallData(source);
                }

                @Override
                public IncomingCustomerCallData[] newArray(int size) {
                    return new IncomingCustomerCallData[size];
                }
            };

    public final String customerCode;
    public final String customerEmail;
    public final String customerFirstName;
    public final String customerLastName;

    public IncomingCustomerCallData(
            final String customerCode,
            final String customerEmail,
            final String customerFirstName,
            final String customerLastName
    ) {
        // The code is stored as given, while the other three fields fall back to an empty string
        // when null.
        this.customerCode = customerCode;
        this.customerEmail = customerEmail != null ? customerEmail : "";
        this.customerFirstName = customerFirstName != null ? customerFirstName : "";
        this.customerLastName = customerLastName != null ? customerLastName : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getLogTagPrefix() {
        return TYPE_NAME;
    }

    @Override
    public String toString() {
        Locale locale = Locale.US;
        return AppLog.tagOf(this)
                + " { customerCode = '" + customerCode
                + "'; customerEmail = '" + customerEmail
                + "'; customerFirstName = '" + customerFirstName
                + "'; customerLastName = '" + customerLastName
                + "' }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format; the Parcel constructor reads the fields back in
        // exactly this order, so changing one side alone shifts every field.
        dest.writeString(customerCode);
        dest.writeString(customerEmail);
        dest.writeString(customerFirstName);
        dest.writeString(customerLastName);
    }

    public IncomingCustomerCallData(final Parcel source) {
        // Each read must yield a non-null string, so a record whose customerCode was null when
        // written fails here with a NullPointerException.
        customerCode = Objects.requireNonNull(source.readString());
        customerEmail = Objects.requireNonNull(source.readString());
        customerFirstName = Objects.requireNonNull(source.readString());
        customerLastName = Objects.requireNonNull(source.readString());
    }
}
