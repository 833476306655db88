/*
 * Turns the downloaded skin JSON into stored app state. It first builds the Company from the chat
 * and queue flags and the name, and hands it to onCompanyLoaded. It then collects the default and
 * per-locale texts, the eight colours and the Base64 background and logo images into a
 * StyleProfile, and records any linked companies. Only after all parsing does AppSkin.updateSkin
 * store everything in one call, and onInstalled runs last. The same companyCode feeds the Company,
 * the fallback for the stored code and the log line.
 */
package com.dorvano.client.application;

import android.text.TextUtils;
import android.util.Base64;

import app.callbacks.AppLog;
import app.device.JsonUtils;

import com.dorvano.data.Company;
import com.dorvano.data.LocaleTag;
import com.dorvano.persistence.PersistenceFactory;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Image;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppSkinInstaller implements Blocks.SuccessBlock {
  /**
   * Called with the parsed Company, or with null when the JSON or the company code is null.
   */
  public final Hook onCompanyLoaded;
  public final String companyCode;
  /**
   * Its a() must yield the Date stored as the skin's last-modified time.
   */
  public final Hook lastModifiedSupplier;
  /**
   * Run with no argument once the skin has been stored and logged.
   */
  public final HookBlock onInstalled;

  public AppSkinInstaller(Hook onCompanyLoaded, String companyCode, Hook lastModifiedSupplier, HookBlock onInstalled) {

    this.onCompanyLoaded = onCompanyLoaded;
    this.companyCode = companyCode;
    this.lastModifiedSupplier = lastModifiedSupplier;
    this.onInstalled = onInstalled;
  }

  @Override
  public void a_4(Object result) {
    JSONObject json = (JSONObject) result;
    String companyCode = this.companyCode;
    ArrayList<Company> linkedCompanies = null;

    Company company;
    if (json != null && companyCode != null) {
      company = new Company(companyCode);
      Boolean defaultValue = Boolean.TRUE;
      Boolean chatAllowed = JsonUtils.getBooleanOrNull("company_chat_allowed", json);
      // A missing or null flag counts as true, so chat and queue stay allowed unless the JSON says
      // false.
      company.chatAllowed = chatAllowed == null ? defaultValue : chatAllowed;
      company.name = JsonUtils.getStringOrDefault(json, "company_name", null);
      Boolean queueAllowed = JsonUtils.getBooleanOrNull("company_queue_allowed", json);
      company.queueAllowed = queueAllowed != null ? queueAllowed : defaultValue;
    } else {
      company = null;
    }

    this.onCompanyLoaded.b(company);

    // Texts keyed by locale; the empty key holds the untranslated ones.
    JSONObject session = JsonUtils.getObjectOrNull("session", json);
    HashMap<String, EntryKey> texts;
    if (session != null) {
      texts = new HashMap<>();
      // A null locale marks the untranslated texts; they are stored only if parsing yields a
      // result.
      EntryKey defaultTexts = AppSkin.parseLocalizedString(session, null);
      if (defaultTexts != null) {
        texts.put("", defaultTexts);
      }

      JSONObject translations = JsonUtils.optJsonObjectOrEmpty("translations", session);
      Iterator<String> keys = translations.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        // Keys that LocaleTag cannot parse are skipped, so their texts never reach the map; each
        // accepted key is stored under its raw string, not the parsed tag.
        LocaleTag locale = LocaleTag.parse(key);
        if (locale == null) {
          continue;
        }

        EntryKey localizedTexts = AppSkin.parseLocalizedString(JsonUtils.getObjectOrNull(key, translations), locale);
        if (localizedTexts != null) {
          texts.put(key, localizedTexts);
        }
      }
    } else {
      texts = null;
    }

    StyleProfile style;
    if (json == null) {
      style = null;
    } else {
      // The profile exists whenever the JSON does, even with no attributes or resources, in which
      // case every colour and image in it is null.
      JSONObject attributes = JsonUtils.getObjectOrNull("attributes", json);
      Integer backgroundColor;
      Integer boxBackgroundColor;
      Integer buttonBackgroundColor;
      Integer buttonTextColor;
      Integer statusBarBackgroundColor;
      Integer textColor;
      Integer titleTextColor;
      Integer topBarBackgroundColor;
      if (attributes != null) {
        // Each colour is parsed on its own, so one missing or unparsable key leaves only that
        // colour null.
        backgroundColor = AppSkin.parseColor(JsonUtils.optValue(attributes, "backgroundColor", null));
        boxBackgroundColor = AppSkin.parseColor(JsonUtils.optValue(attributes, "boxBackgroundColor", null));
        buttonBackgroundColor = AppSkin.parseColor(JsonUtils.optValue(attributes, "buttonBackgroundColor", null));
        buttonTextColor = AppSkin.parseColor(JsonUtils.optValue(attributes, "buttonTextColor", null));
        statusBarBackgroundColor = AppSkin.parseColor(JsonUtils.optValue(attributes, "statusBarBackgroundColor", null));
        textColor = AppSkin.parseColor(JsonUtils.optValue(attributes, "textColor", null));
        titleTextColor = AppSkin.parseColor(JsonUtils.optValue(attributes, "titleTextColor", null));
        topBarBackgroundColor = AppSkin.parseColor(JsonUtils.optValue(attributes, "topBarBackgroundColor", null));
      } else {
        topBarBackgroundColor = null;
        backgroundColor = null;
        boxBackgroundColor = null;
        buttonBackgroundColor = null;
        buttonTextColor = null;
        statusBarBackgroundColor = null;
        textColor = null;
        titleTextColor = null;
      }

      JSONObject resources = JsonUtils.getObjectOrNull("resources", json);
      Image background;
      Image logo;
      if (resources != null) {
        String backgroundData = JsonUtils.getStringOrDefault(resources, "background", null);
        byte[] backgroundBytes;
        // A missing or empty string, or a decode that returns null, leaves the image null; flag 0
        // is Base64.DEFAULT.
        if (!TextUtils.isEmpty(backgroundData) && (backgroundBytes = Base64.decode(backgroundData, 0)) != null) {
          background = new Image(new AppSkinDataSource(backgroundBytes), null);
        } else {
          background = null;
        }

        String logoData = JsonUtils.getStringOrDefault(resources, "logo", null);
        if (!TextUtils.isEmpty(logoData)) {
          byte[] logoBytes = Base64.decode(logoData, 0);
          if (logoBytes != null) {
            logo = new Image(new AppSkinDataSource(logoBytes), null);
          } else {
            logo = null;
          }
        } else {
          logo = null;
        }
      } else {
        background = null;
        logo = null;
      }

      // Colours land in fields whose names differ from the JSON keys, for example buttonTextColor
      // goes into radius; AppSkinDataSource.populate reads them back with the same pairing.
      style = new StyleProfile();
      style.colorPrimary = backgroundColor;
      style.backgroundImage = background;
      style.margin = boxBackgroundColor;
      style.spacing = buttonBackgroundColor;
      style.radius = buttonTextColor;
      style.iconImage = logo;
      style.width = statusBarBackgroundColor;
      style.height = textColor;
      style.offsetX = titleTextColor;
      style.offsetY = topBarBackgroundColor;
    }

    JSONArray companies = JsonUtils.getArrayOrNull("linkedCompanies", json);
    if (companies != null) {
      linkedCompanies = new ArrayList<>();

      // Entries that Company.fromJson turns into null are dropped, so an array holding only
      // invalid entries leaves an empty list and no selection is required.
      for (int index = 0; index < companies.length(); ++index) {
        Company linkedCompany = Company.fromJson(JsonUtils.getObjectAtOrNull(companies, index));
        if (linkedCompany != null) {
          linkedCompanies.add(linkedCompany);
        }
      }
    }

    BaseApplication.getInstance();
    // Example: linked codes A and B with stored default B gives false; a default of C, or no
    // default at all, gives true.
    boolean companySelectionRequired = linkedCompanies != null && linkedCompanies.size() > 0;
    if (companySelectionRequired) {
      // The linked companies are written through PersistenceHelper before the default is read, so
      // the lookup sees the updated list.
      StorageManager.execute(new PersistenceFactory(20));
      PersistenceHelper.postCompanyUpdates(linkedCompanies);
      Company defaultCompany = PersistenceHelper.getDefaultCompany();
      if (defaultCompany != null) {
        // No selection is needed while the default company is still among the linked ones.
        for (Company linkedCompany : linkedCompanies) {
          if (Objects.equals(defaultCompany.code, linkedCompany.code)) {
            companySelectionRequired = false;
            break;
          }
        }
      }
    }

    Boolean mandatoryRegistration = JsonUtils.optBooleanOrDefault("mandatoryRegistration", json);
    // The stored code is the JSON's company value, falling back to the code this installer was
    // built with; the date is read from lastModifiedSupplier at this moment.
    AppSkin.updateSkin(JsonUtils.getStringOrDefault(json, "company", companyCode), companySelectionRequired, (Date) this.lastModifiedSupplier.a(), mandatoryRegistration, style, texts);
    // Logs the constructor's code, which differs from the stored one when the JSON names another
    // company.
    AppLog.info("AppSkin", String.format(Locale.US, "App skin updates installed. [companyCode = '%s']", new Object[]{companyCode}));
    this.onInstalled.b();
  }
}
