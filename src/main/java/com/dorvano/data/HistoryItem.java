/*
 * Record of a past assistance session holding company, operator and user names and a date. It
 * converts to and from a JSONObject in which the date is stored as epoch milliseconds.
 */
package com.dorvano.data;

import app.device.JsonUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryItem {

    public String   companyName;
    public Date     date;
    public String   operatorName;
    public String   userName;

    public HistoryItem() {
        companyName  = null;
        date         = null;
        operatorName = null;
        userName     = null;
    }

    public HistoryItem(JSONObject obj) {

        // A null object leaves every field null.
        if (obj == null)
            return;

        if (obj.has("date")) {
            // optLong yields 0 for a value that is not a number, and 0 becomes the epoch date.
            this.date    = new Date(obj.optLong("date"));
        }
        this.companyName    = JsonUtils.getStringOrDefault(obj, "companyName", null);
        this.operatorName   = JsonUtils.getStringOrDefault(obj, "operatorName", null);
        this.userName       = JsonUtils.getStringOrDefault(obj, "userName", null);
    }

    public JSONObject getInfo() throws JSONException {

        JSONObject jso = new JSONObject();

        // Null or empty names are left out, and so is a null date; for example, an item with only
        // userName set serializes to a single key.
        if (companyName != null && !companyName.equals(""))
            jso.put("companyName", this.companyName);

        if (date != null)
            jso.put("date", date.getTime());

        if (operatorName != null && !operatorName.equals(""))
            jso.put("operatorName", this.operatorName);

        if (userName != null && !userName.equals(""))
            jso.put("userName", this.userName);

        return jso;
    }

}
