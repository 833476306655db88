package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.device.JsonUtils;

import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Utilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 An expert (operator) account: the sign-in name and password typed on the sign-in screen, and the
 data the EXPERT_SIGN_IN_OK reply carries. Stored under "default_expert" in the format of
 {@link #toJson(Expert)}, which PersistenceHelper.getDefaultExpert reads back.
 */
public final class Expert implements Parcelable
{
    public Expert() { }
    
    /**
     Creates an expert for a sign-in.
     @param name the sign-in name (the expert's e-mail address)
     */
    public Expert(String name) { this.name = name; }
    
    /**
     The argument is ignored; ParcelCreator fills every field itself.
     */
    public Expert(int dummy) { }
    
    /**
     Returns the combined first and last name, or the sign-in name when both are empty.
     */
    @NotNull
    public String getDisplayName()
    {
        final String result = Strings.e(this.firstName, this.lastName);
        if (!TextUtils.isEmpty(result)) { return result; }
        return (this.name == null) ? "" : this.name;
    }
    
    /**
     Converts an expert to the JSON object kept under "default_expert". A null expert gives null.
     */
    @Nullable
    public static JSONObject toJson(@Nullable Expert expert)
    {
        if (expert == null) { return null; }
        
        final JSONObject json = new JSONObject();
        JsonUtils.putSafely(json, "company", (expert.company == null) ? null : expert.company.toJson());
        JsonUtils.putSafely(json, "customer_code", expert.customerCode);
        JsonUtils.putSafely(json, "customer_webtoken", expert.customerWebToken);
        JsonUtils.putSafely(json, "username", expert.name);
        JsonUtils.putSafely(json, "first_name", expert.firstName);
        JsonUtils.putSafely(json, "last_name", expert.lastName);
        JsonUtils.putSafely(json, "license", expert.licenseType);
        JsonUtils.putSafely(json, "password", expert.password);
        JsonUtils.putSafely(json, "id", expert.id);
        JsonUtils.putSafely(json, "webtoken", expert.webToken);
        return json;
    }
    
    /**
     The text of {@link #toJson(Expert)}, as the storage keeps it; null for a null expert.
     */
    @Nullable
    public static String serialize(@Nullable Expert expert)
    {
        final JSONObject json = toJson(expert);
        return (json == null) ? null : json.toString();
    }
    
    // PARCELABLE method(s)...
    
    @Override
    public int describeContents() { return 0; }
    
    /**
     The write order is the parcel format; ParcelCreator kind 14 reads it back.
     */
    @Override
    public void writeToParcel(Parcel destination, int flags)
    {
        Utilities.u(destination, this.company);
        Utilities.t(destination, this.id);
        destination.writeString(this.name);
        Utilities.t(destination, this.firstName);
        Utilities.t(destination, this.lastName);
        Utilities.t(destination, this.password);
        Utilities.t(destination, this.webToken);
        Utilities.t(destination, this.customerCode);
        Utilities.t(destination, this.customerWebToken);
        Utilities.t(destination, this.licenseType);
    }
    
    public static final Parcelable.Creator<Expert> CREATOR = new ParcelCreator(14);
    
    /*Properties*/
    
    public Company company;
    
    /**
     The expert's customer code (the "numeriqid" of the sign-in reply), used when the expert acts
     as a customer.
     */
    public String customerCode;
    
    public String customerWebToken;
    
    public String firstName;
    
    /**
     The operator id of the sign-in reply.
     */
    public String id;
    
    public String lastName;
    
    public String licenseType;
    
    /**
     The sign-in name, the expert's e-mail address; never null after unparcelling.
     */
    public String name;
    
    public String password;
    
    public String webToken;
}
