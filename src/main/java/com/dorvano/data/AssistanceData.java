package com.dorvano.data;

import app.device.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The assistance an expert starts, handed to the assistance screen as the JSON text of the
 * "com.dorvano.client.assistanceOperator" extra. Flags travel as strings: recorded and meeting are
 * "true" or "false", role is "host" or "lurker".
 */
public final class AssistanceData {

    public String id;
    public String title;
    public String type;
    public String firstName;
    public String lastName;
    public String operator;
    public String recorded;
    public String role;
    public String groupId;
    public String groupName;
    public String locale;
    public String customerCode;
    public String meeting;
    public String roomName;
    public Integer color;

    public AssistanceData() {
    }

    /**
     * Reads what toJson writes; a missing key leaves its field null, except the customer's code, which falls back to
     * the operator.
     */
    public AssistanceData(final JSONObject json) {
        id = JsonUtils.getStringOrDefault(json, "id", null);
        title = JsonUtils.getStringOrDefault(json, "title", null);
        type = JsonUtils.getStringOrDefault(json, "type", null);
        firstName = JsonUtils.getStringOrDefault(json, "firstName", null);
        lastName = JsonUtils.getStringOrDefault(json, "lastName", null);
        operator = JsonUtils.getStringOrDefault(json, "operator", null);
        recorded = JsonUtils.getStringOrDefault(json, "recorded", null);
        role = JsonUtils.getStringOrDefault(json, "role", null);
        groupId = JsonUtils.getStringOrDefault(json, "groupId", null);
        groupName = JsonUtils.getStringOrDefault(json, "groupName", null);
        locale = JsonUtils.getStringOrDefault(json, "locale", null);
        // The expert's screen sets the customer's code as the operator (ExpertActivity.startAssistance).
        customerCode = JsonUtils.getStringOrDefault(json, "customerCode", operator);
        meeting = JsonUtils.getStringOrDefault(json, "meeting", null);
        roomName = JsonUtils.getStringOrDefault(json, "roomName", null);
        color = JsonUtils.getIntOrNull("color", json);
    }

    /**
     * Null fields are left out.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.putOpt("id", id);
        json.putOpt("title", title);
        json.putOpt("type", type);
        json.putOpt("firstName", firstName);
        json.putOpt("lastName", lastName);
        json.putOpt("operator", operator);
        json.putOpt("recorded", recorded);
        json.putOpt("role", role);
        json.putOpt("groupId", groupId);
        json.putOpt("groupName", groupName);
        json.putOpt("locale", locale);
        json.putOpt("customerCode", customerCode);
        json.putOpt("meeting", meeting);
        json.putOpt("roomName", roomName);
        json.putOpt("color", color);
        return json;
    }
}
