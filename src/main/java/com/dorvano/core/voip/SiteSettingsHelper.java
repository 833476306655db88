/*
 * Static one-line wrappers around platform calls. They build a site-settings shortcut and its
 * labels, add dynamic shortcuts, set an editor's accepted content MIME types and mark a telecom
 * connection as self-managed. VoipCall.create uses setSelfManaged.
 */
package com.dorvano.core.voip;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.telecom.Connection;
import android.view.inputmethod.EditorInfo;

import com.dorvano.client.layout.activities.WebExpertLauncherActivity;

import java.util.List;

public abstract class SiteSettingsHelper
{
	public static ShortcutInfo.Builder setSiteSettingsShortLabel(ShortcutInfo.Builder builder)
	{
		return builder.setShortLabel("Site Settings");
	}
	
	public static ShortcutInfo.Builder createSiteSettingsBuilder(WebExpertLauncherActivity activity)
	{
		return new ShortcutInfo.Builder(activity, "android.support.customtabs.action.SITE_SETTINGS_SHORTCUT");
	}
	
	public static void setContentMimeTypes(EditorInfo editorInfo, String[] editorContentMimeTypes)
	{
		editorInfo.contentMimeTypes = editorContentMimeTypes;
	}
	
	public static void setSelfManaged(VoipCall call)
	{
		// setConnectionProperties replaces the whole property mask, so the call ends up with
		// PROPERTY_SELF_MANAGED and no other property. This matches the CAPABILITY_SELF_MANAGED
		// phone account that VoIPService registers.
		call.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
	}
	
	public static ShortcutInfo.Builder setSiteSettingsLongLabel(ShortcutInfo.Builder builder)
	{
		return builder.setLongLabel("Manage website notifications, permissions, etc.");
	}
	
	public static void addShortcuts(ShortcutManager manager, List shortcuts)
	{
		manager.addDynamicShortcuts(shortcuts);
	}
}
