/*
 * Connects incoming expert calls to the platform Telecom framework as self-managed calls, and
 * keeps app-wide registries of live calls and their screens, keyed by call id.
 * registerPhoneAccount creates the account. handleIncomingExpertCall checks support, busy state
 * and permission, then hands the call data to Telecom as JSON. Telecom replies with
 * onCreateIncomingConnection, where VoipCall.create builds the call and adds it through
 * addConnection. It replies instead with onCreateIncomingConnectionFailed when it refuses, which
 * falls back to a ringing notification. When a call ends, removeConnection drops it, cancels its
 * notification and finishes its screen.
 */
package com.dorvano.core.voip;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.IntentCompat;

import app.calls.IncomingExpertCallData;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.LogTagged;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.core.notifications.RingingNotifications;
import com.dorvano.core.utilities.BackgroundStateMonitor;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.JsonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class VoIPService
extends ConnectionService
implements LogTagged, VoipConnection
{
	private static final String TAG = "VoIPService";
	/**
	 * The same id builds the handle in registerPhoneAccount and in handleIncomingExpertCall. Both
	 * must agree, or the incoming call would refer to an account that was never registered.
	 */
	private static final String PHONE_ACCOUNT_ID = "ExampleVoIP";
	private static final String PHONE_ACCOUNT_LABEL = "Example VoIP";
	
	/**
	 * One key carries three kinds of value: the call id string in VoIPCallActivity and decline
	 * intents, the JSON call data in Telecom extras, and the parcelable call data in the
	 * CustomerActivity intent. Each reader must match the writer of its intent.
	 */
	private static final String EXTRA_CALL = VoIPConstants.KEY_PREFIX + ".expert_call";
	
	/**
	 * Maps each call id to the VoIPCallActivity showing it. Entries are added in that activity's
	 * onCreate and removed in its onDestroy.
	 */
	final private static Map<String, Activity> ACTIVITIES = new HashMap<>();
	final private static BackgroundListener BACKGROUND_LISTENER = new BackgroundListener();
	/**
	 * Live calls by id. Any entry makes hasActiveCall true, so a new incoming call is turned away
	 * until the first is removed.
	 */
	final private static Map<String, VoipCall> CALLS = new HashMap<>();
	
	final private LogTagSupplier logTag = new LogTagSupplier(TAG);
	
	public VoIPService()
	{
		AppLog.debugTagged(logTag, "Allocated.");
	}
	
	/**
	 * Returns the live registry itself, not a copy, so changes made through it alter CALLS.
	 */
	final public static Map getConnections()
	{
		return CALLS;
	}
	
	final public static IncomingExpertCallData getCallData(final Intent intent)
	{
		if (intent == null)
			return null;
		
		return (IncomingExpertCallData)IntentCompat.getParcelableExtra(intent, EXTRA_CALL, IncomingExpertCallData.class);
	}
	
	/**
	 * Returns null when the intent has no call id or when the call was already removed, e.g. by
	 * tearDown.
	 */
	final public static VoipCall findConnection(Intent intent)
	{
		final String callId = intent.getStringExtra(EXTRA_CALL);
		final VoipCall connection = (callId != null) ? CALLS.get(callId) : null;
		return connection;
	}
	
	final public static String getCallId(Intent intent)
	{
		return intent.getStringExtra(EXTRA_CALL);
	}
	
	/**
	 * Returns false only when the platform cannot take the call: no telecom feature, no
	 * TelecomManager, or incoming calls not permitted. true means the call was passed to Telecom
	 * or, while another call is pending, shown as a missed call.
	 */
	final public static boolean handleIncomingExpertCall(final IncomingExpertCallData data)
	{
		boolean success;
		final PackageManager manager = BaseApplication.getAppContext().getPackageManager();
		
		// Check hardware/OS compatibility.
		
		success = (Build.VERSION.SDK_INT >= 33) ?
			manager.hasSystemFeature(PackageManager.FEATURE_TELECOM) :
			manager.hasSystemFeature(PackageManager.FEATURE_CONNECTION_SERVICE);
		
		if (!success)
		{
			AppLog.error(TAG, "Incoming expert call not handled: VoIP feature not supported.");
			return false;
		}
		
		// Check logical compatibility.
		
		if (hasActiveCall())
		{
			AppLog.warning(TAG, String.format(Locale.US, "Incoming expert call rejected: another incoming call is still waiting for response. [data = '%s']", data));
			
			RingingNotifications.showMissedExpertCall(data, BaseApplication.getAppContext());
			return true;
		}
		
		// Check that the system permits incoming calls.
		
		final TelecomManager service = (TelecomManager)Utilities.b(TelecomManager.class, BaseApplication.getAppContext().getSystemService(Context.TELECOM_SERVICE));
		
		if (service == null)
		{
			AppLog.error(TAG, "Incoming expert call not handled: VoIP service not available.");
			return false;
		}
		
		final ComponentName component = new ComponentName(BaseApplication.getAppContext(), VoIPService.class);
		final PhoneAccountHandle handle = new PhoneAccountHandle(component, PHONE_ACCOUNT_ID);
		
		if (!service.isIncomingCallPermitted(handle))
		{
			AppLog.error(TAG, "Incoming expert call not handled: incoming call not permitted.");
			return false;
		}
		
		// Start the call.
		
		AppLog.info(TAG, String.format(Locale.US, "Handling incoming expert call. [data = '%s']", data));
		
		// The call data travels through Telecom as a JSON string under EXTRA_CALL. It comes back
		// in ConnectionRequest extras, where both creation callbacks parse it with
		// IncomingExpertCallData.fromJsonData.
		final Bundle extras = new Bundle();
		final JSONObject json = new JSONObject();
		JsonUtils.put(json, "companycode", data.companyCode);
		JsonUtils.put(json, "companyname", data.companyName);
		JsonUtils.put(json, "expertemail", data.expertEmail);
		JsonUtils.put(json, "expertfirstname", data.expertFirstName);
		JsonUtils.put(json, "expertlastname", data.expertLastName);
		extras.putString(EXTRA_CALL, json.toString());
		service.addNewIncomingCall(handle, extras);
		
		return true;
	}
	
	public static boolean hasActiveCall()
	{
		return !CALLS.isEmpty();
	}
	
	/**
	 * Carries the call id, not the call data, so VoIPCallActivity can find the call with
	 * findConnection. FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context.
	 */
	final public static Intent createActivityIntent(final Context context, final String callId, final String action)
	{
		final Intent intent = new Intent(context, VoIPCallActivity.class);
		
		intent.setAction(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra(EXTRA_CALL, callId);
		
		return intent;
	}
	
	final public static void registerActivity(final VoIPCallActivity activity, final String callId)
	{
		VoIPService.ACTIVITIES.put(callId, activity);
	}
	
	final public static void putCallId(Intent intent, String callId)
	{
		intent.putExtra(EXTRA_CALL, callId);
	}
	
	public static void registerPhoneAccount()
	{
		boolean success;
		final PackageManager manager = BaseApplication.getAppContext().getPackageManager();
		
		// Check hardware/OS compatibility.
		
		success = (Build.VERSION.SDK_INT >= 33) ?
			manager.hasSystemFeature(PackageManager.FEATURE_TELECOM) :
			manager.hasSystemFeature(PackageManager.FEATURE_CONNECTION_SERVICE);
		
		if (!success)
		{
			AppLog.error(TAG, "Setup failed: VoIP feature not supported.");
			return;
		}
		
		// Register the account.
		
		final TelecomManager service = (TelecomManager)Utilities.b(TelecomManager.class, BaseApplication.getAppContext().getSystemService(Context.TELECOM_SERVICE));
		
		if (service == null)
		{
			AppLog.error(TAG, "Setup failed: VoIP service not available.");
			return;
		}
		
		final Context context = BaseApplication.getAppContext();
		final ComponentName component = new ComponentName(context, VoIPService.class);
		final PhoneAccountHandle handle = new PhoneAccountHandle(component, PHONE_ACCOUNT_ID);
		
		final PhoneAccount.Builder builder = new PhoneAccount.Builder(handle, PHONE_ACCOUNT_LABEL);
		
		// Self-managed means the app supplies its own call UI; the connections carry
		// PROPERTY_SELF_MANAGED to match.
		builder.setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED);
		builder.setSupportedUriSchemes(Collections.singletonList(PhoneAccount.SCHEME_SIP));
		
		try
		{
			final Icon phoneAccountIcon = Icon.createWithResource(
				BaseApplication.getAppContext(),
				android.R.drawable.sym_action_call
			);
			
			builder.setIcon(phoneAccountIcon);
		}
		catch (final Exception e)
		{
			AppLog.warning(TAG, "Failed to set phone account icon.");
		}
		
		AppLog.info(TAG, "Registering phone account.");
		service.registerPhoneAccount(builder.build());
		
		BackgroundStateMonitor.getInstance().addListener(BACKGROUND_LISTENER);
	}
	
	public static void unregisterActivity(final String callId)
	{
		VoIPService.ACTIVITIES.remove(callId);
	}
	
	// Overrides
	
	@Override
	public final void finalize() throws Throwable
	{
		AppLog.debugTagged(this, "Finalized.");
		
		super.finalize();
	}
	
	@Override
	final public LogTagSupplier getLogTag()
	{
		return this.logTag;
	}
	
	final public void addConnection(VoipCall connection)
	{
		CALLS.put(connection.callId, connection);
	}
	
	/**
	 * Runs from VoipCall.tearDown after the call is disconnected. It drops the call so
	 * hasActiveCall and findConnection stop seeing it. It cancels the notification tagged with the
	 * id and 0, and finishes the call screen unless it is already finishing.
	 */
	final public void removeConnection(VoipCall connection)
	{
		final String callId = connection.callId;
		CALLS.remove(callId);
		
		NotificationManagerCompat.from(this).cancel(callId, 0);
		
		final Activity activity = ACTIVITIES.get(callId);
		
		if ((activity != null) && !activity.isFinishing())
			activity.finish();
	}
	
	final public void launchCustomerActivity(VoipCall connection)
	{
		final Intent intent = new Intent(this, CustomerActivity.class);
		// CLEAR_TOP removes activities above an existing CustomerActivity in its task. The call
		// data goes as a parcelable, read back by getCallData.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra(EXTRA_CALL, connection.callData);
		
		startActivity(intent);
	}
	
	/**
	 * Returns null, with an error logged, when the request lacks extras or fromJsonData yields
	 * null. Otherwise VoipCall.create builds and registers the call and starts it ringing.
	 */
	@Override
	final public Connection onCreateIncomingConnection(final PhoneAccountHandle handle, final ConnectionRequest request)
	{
		final Bundle extras = request.getExtras();
		
		if (extras == null)
		{
			AppLog.errorTagged(this, "VoIP call initiation failed: missing extras.");
			return null;
		}
		
		final IncomingExpertCallData data = IncomingExpertCallData.fromJsonData(extras.getString(EXTRA_CALL));
		
		if (data == null)
		{
			AppLog.errorTagged(this, "VoIP call initiation failed: missing data.");
			return null;
		}
		
		AppLog.infoTagged(this, "Initiating VoIP call.");
		
		return VoipCall.create(data, this);
	}
	
	/**
	 * Telecom refused the call, so the same call data is shown as a ringing notification instead.
	 * Missing extras or data end with only a logged error.
	 */
	@Override
	final public void onCreateIncomingConnectionFailed(final PhoneAccountHandle handle, final ConnectionRequest request)
	{
		AppLog.errorTagged(this, "VoIP call initiation failed: incoming call refused by the system; falling back to ringing notification.");
		
		final Bundle extras = request.getExtras();
		
		if (extras == null)
		{
			AppLog.errorTagged(this, "Failed to handle VoIP call as ringing notification: missing extras.");
			return;
		}
		
		final IncomingExpertCallData data = IncomingExpertCallData.fromJsonData(extras.getString(EXTRA_CALL));
		
		if (data == null)
		{
			AppLog.errorTagged(this, "Failed to handle VoIP call as ringing notification: missing data.");
			return;
		}
		
		AppLog.infoTagged(this, "Handling VoIP call as ringing notification.");
		
		RingingNotifications.showIncomingExpertCall(data, this);
	}
}
