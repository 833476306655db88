/*
 * Holds the settings for launching a workflow (server URL, language, token, theme colours and the
 * execution and workflow ids) and converts them to and from JSON. fromJson treats serverUrl,
 * jwtToken, lang and the theme object as required and the ids and colours as optional. toJson
 * writes back the same keys fromJson reads, and toString goes through the shared Strings
 * formatter.
 */
package com.dorvano.client.workflows;

import android.net.Uri;

import com.syvonia.jfkit.data.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import format.ToStringFunction;

public final class WorkflowsParameters {

  private static final String parametersTag = "WorkflowsActivity.Parameters";

  private static final String langKey = "lang";
  private static final String jwtTokenKey = "jwtToken";
  private static final String serverUrlKey = "serverUrl";
  private static final String themeKey = "theme";
  private static final String executionIdKey = "executionId";
  private static final String workflowIdKey = "workflowId";
  private static final String nativeAppEmbeddedKey = "isNativeAppEmbedded";
  private static final String returnExecutionIdKey = "returnExecutionId";

  public final String lang;
  public final String jwtToken;
  public final Uri serverUrl;
  public final ThemeParameters theme;
  public final String executionId;
  public final String workflowId;

  /**
   * Parameter order is URL, lang, token, workflowId, executionId, theme, which differs from the
   * field order, so callers must not pass the two ids positionally by field order.
   */
  public WorkflowsParameters(Uri serverUrl, String lang, String jwtToken, String workflowId, String executionId, ThemeParameters theme) {
    this.jwtToken = jwtToken;
    this.lang = lang;
    this.serverUrl = serverUrl;
    this.theme = theme;
    this.executionId = executionId;
    this.workflowId = workflowId;
  }

  public static WorkflowsParameters fromJson(JSONObject json) throws JSONException {
    // getString throws JSONException when serverUrl is absent, so a missing URL fails the whole
    // parse rather than returning null.
    Uri urlUri = Uri.parse(json.getString(WorkflowsParameters.serverUrlKey));
    if (urlUri == null) return null;
    // jwtToken and lang are required; either key missing throws JSONException before any object is
    // built.
    String jwtToken = json.getString(WorkflowsParameters.jwtTokenKey);
    final String lang = json.getString(WorkflowsParameters.langKey);
    // theme must be present as a JSON object, but each colour inside it is optional and becomes an
    // empty string when missing.
    JSONObject themeJson = json.getJSONObject(WorkflowsParameters.themeKey);
    final String primaryColor = themeJson.optString("primaryColor");
    final String secondaryColor = themeJson.optString("secondaryColor");
    ThemeParameters theme = new ThemeParameters(primaryColor, secondaryColor);
    // Missing ids become empty strings rather than null, so an input without executionId later
    // serialises back as "executionId": "".
    final String executionId = json.optString(WorkflowsParameters.executionIdKey);
    final String workflowId = json.optString(WorkflowsParameters.workflowIdKey);
    return new WorkflowsParameters(urlUri, lang, jwtToken, workflowId, executionId, theme);
  }

  public final JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    // JSONObject.put with a null value removes the key, so a null token, language, colour or id is
    // simply left out of the output.
    json.put(WorkflowsParameters.jwtTokenKey, jwtToken);
    json.put(WorkflowsParameters.langKey, lang);
    // serverUrl and theme must be non-null here, as both are dereferenced directly.
    json.put(WorkflowsParameters.serverUrlKey, serverUrl.toString());
    ThemeParameters themeParams = theme;
    JSONObject jsonTheme = new JSONObject();
    jsonTheme.put("primaryColor", themeParams.primaryColor);
    jsonTheme.put("secondaryColor", themeParams.secondaryColor);
    json.put(WorkflowsParameters.themeKey, jsonTheme);
    json.put(WorkflowsParameters.executionIdKey, executionId);
    json.put(WorkflowsParameters.workflowIdKey, workflowId);

    return json;
  }

  @Override
  public final String toString() {
    return Strings.c(parametersTag, new ToStringFunction(2, this));
  }
}
