/*
 * Carries the company and expert details of an incoming call, built from a JSON payload and passed
 * between Android components as a Parcelable. fromJsonData is the checked entry point: it logs an
 * error and returns null unless all five fields are present and non-empty. The public constructor
 * takes values as given. The Parcel constructor, used by CREATOR, reads them back in the order
 * writeToParcel writes them and rejects null.
 */
package app.calls;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.callbacks.AppLog;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Strings;

import app.device.JsonUtils;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public final class IncomingExpertCallData extends BaseLoggable implements CallData {
    private static final String TYPE_NAME = "IncomingExpertCallData";

    public static final Parcelable.Creator<IncomingExpertCallData> CREATOR =
            new Parcelable.Creator<IncomingExpertCallData>() {
                @Override
                public IncomingExpertCallData createFromParcel(Parcel source) {
                    return new IncomingExpertCallData(source);
                }

                @Override
                public IncomingExpertCallData[] newArray(int size) {
                    return new IncomingExpertCallData[size];
                }
            };

    public final String companyCode;
    public final String companyName;
    public final String expertEmail;
    public final String expertFirstName;
    public final String expertLastName;

    /**
     * Unlike fromJsonData, this constructor checks nothing; a null field passed here would later
     * make reading the object back from a Parcel fail.
     */
    public IncomingExpertCallData(
        final String companyCode,
        final String companyName,
        final String expertEmail,
        final String expertFirstName,
        final String expertLastName
    ) {
        this.companyCode = companyCode;
        this.companyName = companyName;
        this.expertEmail = expertEmail;
        this.expertFirstName = expertFirstName;
        this.expertLastName = expertLastName;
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
                + " { companyCode = '" + companyCode
                + "'; companyName = '" + companyName
                + "'; expertEmail = '" + expertEmail
                + "'; expertFirstName = '" + expertFirstName
                + "'; expertLastName = '" + expertLastName
                + "' }";
    }

    /**
     * Passes both name parts to Strings.e and turns a null result into a NullPointerException
     * rather than returning null.
     */
    public String getExpertFullName() {
        return Objects.requireNonNull(Strings.e(expertFirstName, expertLastName));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same field order the Parcel constructor reads; changing one side alone
        // shifts every field.
        dest.writeString(companyCode);
        dest.writeString(companyName);
        dest.writeString(expertEmail);
        dest.writeString(expertFirstName);
        dest.writeString(expertLastName);
    }

    public IncomingExpertCallData(final Parcel source) {
        // Any null string read back throws NullPointerException, so each field must have been
        // non-null when written.
        companyCode = Objects.requireNonNull(source.readString());
        companyName = Objects.requireNonNull(source.readString());
        expertEmail = Objects.requireNonNull(source.readString());
        expertFirstName = Objects.requireNonNull(source.readString());
        expertLastName = Objects.requireNonNull(source.readString());
    }

    /**
     * Decodes call JSON, logging the reason and returning null whenever data is null,
     * JsonUtils.parseObject yields null, or any required field is missing or empty.
     */
    public static IncomingExpertCallData fromJsonData(final String data) {
        if (data == null) {
            AppLog.error(TYPE_NAME, "Failed to decode VoIP data: missing data.");
            return null;
        }

        final JSONObject object = JsonUtils.parseObject(data);
        if (object == null) {
            AppLog.error(TYPE_NAME, String.format(
                    Locale.US,
                    "Failed to decode VoIP data: data is corrupted. [data = '%s']",
                    data
            ));
            return null;
        }

        // Missing keys default to empty strings, so one isEmpty check covers both absent and blank
        // values; for example, {"companycode":"X"} without companyname gives an empty name and the
        // method returns null.
        final String companyCode = JsonUtils.optStringOrDefault(object, "companycode", "");
        final String companyName = JsonUtils.optStringOrDefault(object, "companyname", "");

        if (TextUtils.isEmpty(companyCode) || TextUtils.isEmpty(companyName)) {
            AppLog.error(TYPE_NAME, String.format(
                    Locale.US,
                    "Failed to decode VoIP data: missing company data. [code = '%s'; name = '%s']",
                    companyCode,
                    companyName
            ));
            return null;
        }

        // Expert fields are read only after the company fields pass, so the log names only the
        // first group found lacking.
        final String expertEmail = JsonUtils.optStringOrDefault(object, "expertemail", "");
        final String expertFirstName = JsonUtils.optStringOrDefault(object, "expertfirstname", "");
        final String expertLastName = JsonUtils.optStringOrDefault(object, "expertlastname", "");

        if (TextUtils.isEmpty(expertEmail) || TextUtils.isEmpty(expertFirstName) || TextUtils.isEmpty(expertLastName)) {
            AppLog.error(TYPE_NAME, String.format(
                    Locale.US,
                    "Failed to decode VoIP data: missing expert data. [email = '%s'; firstName = '%s'; lastName = '%s']",
                    expertEmail,
                    expertFirstName,
                    expertLastName
            ));
            return null;
        }

        // At this point all five values are non-empty, so the object can be written to a Parcel
        // and read back without the null checks failing.
        return new IncomingExpertCallData(
                companyCode,
                companyName,
                expertEmail,
                expertFirstName,
                expertLastName
        );
    }
}
