/*
 * Turns a JSON object from the web home page into a customer action chosen by kind and hands the
 * result to the host view. That view must also be a CustomerObserver, or the cast throws
 * ClassCastException. Kind 0 starts a chat, and any kind other than 0 or 1 joins a queue, each
 * with the company from companycode and companyname. Either path falls back to the default company
 * when either field is missing. Kind 1 saves the media privacy flag and the server taken from the
 * JSON.
 */
package com.dorvano.client.layout.fragments.customer;

import android.text.TextUtils;

import com.dorvano.client.layout.activities.ActivityActionBlock;
import com.dorvano.client.layout.activities.CompanySelectBlock;
import com.dorvano.client.layout.activities.CustomerObserver;
import com.dorvano.client.layout.activities.ServerSettingsBlock;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.JsonUtils;
import app.callbacks.AppLog;
import app.callback2.FlagCallback;
import app.dispatch.HashUtils;

import java.util.Locale;

import org.json.JSONObject;

public final class CompanyConfigBlock implements Utilities.IfLetBlock
{
    /**
     * Used only as the tag for log lines.
     */
    public final CustomerWebHomeFragment owner;
    public final int kind;
    public final WebHomeHost view;
    
    public CompanyConfigBlock(final CustomerWebHomeFragment owner, final WebHomeHost view, final int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
    }
    
    @Override
    public final void a_4(final Object jsonObject)
    {
        switch (this.kind)
        {
            default:
            {
                // TextUtils.isEmpty treats a missing key (null default) and an empty string alike.
                // The code is checked first, so when both fields are missing only the code message
                // is logged.
                final String companyCode = JsonUtils.getStringOrDefault((JSONObject) jsonObject, "companycode", null);
                if (TextUtils.isEmpty(companyCode))
                {
                    AppLog.infoTagged(this.owner, "Entering queue of default company: company code is missing.");
                    ((CustomerObserver) this.view).v(
                        new ActivityActionBlock(18), null);
                    break;
                }
                final String companyName = JsonUtils.getStringOrDefault((JSONObject) jsonObject, "companyname", null);
                if (TextUtils.isEmpty(companyName))
                {
                    AppLog.infoTagged(this.owner, "Entering queue of default company: company name is missing.");
                    ((CustomerObserver) this.view).v(new ActivityActionBlock(18), null);
                    break;
                }
                final Locale us = Locale.US;
                // The queue path passes mode 1 to CompanySelectBlock and the chat path passes mode
                // 0; both carry the code and name unchanged.
                AppLog.infoTagged(this.owner, HashUtils.concatenate("Entering queue of selected company. [code = '", companyCode, "'; name = '", companyName, "']"));
                ((CustomerObserver) this.view).v(new CompanySelectBlock(1, companyCode, companyName), null);
                break;
            }
            case 1:
            {
                // Surrounding spaces are trimmed, so a server value of only spaces ends up the
                // same as a missing key: an empty string.
                final String server = JsonUtils.optStringOrDefault((JSONObject) jsonObject, "server", "").trim();
                // The stored flag is the inverse of disablemediarec, so true in the JSON stores
                // false.
                final boolean isPrivacyAllowed = !JsonUtils.optBooleanOrDefault("disablemediarec", (JSONObject) jsonObject);
                final Locale us2 = Locale.US;
                final String message = "Saving settings. [server = '" + server + "'; isPrivacyAllowed = '" + isPrivacyAllowed + "']";
                AppLog.infoTagged(this.owner, message);
                // FlagCallback 19 stores the media privacy flag; ServerSettingsBlock 0 connects the
                // customer to the server (an empty one is the default server).
                StorageManager.checkCondition(new FlagCallback(isPrivacyAllowed, 19));
                ((CustomerObserver) this.view).v(new ServerSettingsBlock(null, server, null, false, false, false, 0), null);
                break;
            }
            case 0:
            {
                final String companyCode2 = JsonUtils.getStringOrDefault((JSONObject) jsonObject, "companycode", null);
                if (TextUtils.isEmpty(companyCode2))
                {
                    AppLog.infoTagged(this.owner, "Entering chat with default company: company code is missing.");
                    ((CustomerObserver) this.view).v(new ActivityActionBlock(19), null);
                    break;
                }
                final String companyName2 = JsonUtils.getStringOrDefault((JSONObject) jsonObject, "companyname", null);
                // Example: kind 0 with companycode "A1" and an empty companyname logs the
                // missing-name line and sends ActivityActionBlock(19), the chat default; the queue
                // path uses 18 instead.
                if (TextUtils.isEmpty(companyName2))
                {
                    AppLog.infoTagged(this.owner, "Entering chat with default company: company name is missing.");
                    ((CustomerObserver) this.view).v(new ActivityActionBlock(19), null);
                    break;
                }
                final Locale us3 = Locale.US;
                AppLog.infoTagged(this.owner, HashUtils.concatenate("Entering chat with selected company. [code = '", companyCode2, "'; name = '", companyName2, "']"));
                ((CustomerObserver) this.view).v(new CompanySelectBlock(0, companyCode2, companyName2), null);
                break;
            }
        }
    }
}
