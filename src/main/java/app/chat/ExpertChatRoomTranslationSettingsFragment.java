/*
 * Lets the user edit a chat room's translation settings: whether translation is on, and which
 * company and customer languages to use. onCreatePreferences reads the customer code and current
 * settings from the arguments. onViewCreated fills both language lists from ExpertCoreManager and
 * keeps weak references to the preferences and to the activity's indicator. The save menu item
 * checks those preferences, builds new settings and passes them to saveSettings. saveSettings
 * skips the network when nothing changed; otherwise it sets the saving flag, gives the request to
 * the network manager's executor and returns the result through a callback that runs on the UI
 * thread.
 */
package app.chat;

import app.auth.ExpertNetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.LogTagged;
import app.dialogs.DialogManager;
import errors.ErrorCode;
import errors.ErrorFactory;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.data.TranslationSettings;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.TimeInterval;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public class ExpertChatRoomTranslationSettingsFragment extends PreferenceFragmentCompat implements LogTagged
{

	/**
	 * Bundle key for the parcelable TranslationSettings, read in onCreatePreferences.
	 */
	private static final String SETTINGS_ARG = "settings";

	/**
	 * Bundle key for the customer code string, read in onCreatePreferences.
	 */
	private static final String CUSTOMER_CODE_ARG = "customer_code";

	/**
	 * Cleared in onViewCreated before Utilities.o gets it along with the sorted source list. Its
	 * order and size set the entries of both list preferences.
	 */
	private final List<TranslationLanguage> languages = new ArrayList<>();

	/**
	 * Maps each code to its language so a list value can be turned back into a
	 * TranslationLanguage. A later language with the same code replaces an earlier one.
	 */
	private final Map<String, TranslationLanguage> languagesByCode = new HashMap<>();

	/**
	 * Starts as DISABLED and is replaced only by non-null settings from the arguments.
	 * saveSettings compares against it, and the voice options of a new save come from it.
	 */
	@NonNull
	private TranslationSettings settings = TranslationSettings.DISABLED;

	private String customerCode;

	/**
	 * True while a save request is running; the save item is ignored then, and the flag decides
	 * whether the indicator is visible.
	 */
	private boolean saving;

	/**
	 * These references are set only when the view is found in onViewCreated, so each use passes
	 * them through Utilities.p and null-checks the result.
	 */
	private WeakReference<ActivityIndicatorView> activityIndicator;

	private WeakReference<ListPreference> companyLanguagePref;

	private WeakReference<ListPreference> customerLanguagePref;

	private WeakReference<SwitchPreferenceCompat> translationEnabledPref;

	private final LogTagSupplier logTag = new LogTagSupplier("ExpertChatRoomTranslationSettingsFragment");

	public ExpertChatRoomTranslationSettingsFragment()
	{
		AppLog.debugTagged(this.logTag, "Allocated.");
	}

	/**
	 * Value 0 is View.VISIBLE and 8 is View.GONE, so the indicator takes space only while a save
	 * runs.
	 */
	public static void updateIndicatorVisibility(ExpertChatRoomTranslationSettingsFragment fragment, ActivityIndicatorView view)
	{
		view.setVisibility(fragment.saving ? 0 : 8);
	}

	/**
	 * Called from the switch's change listener so both language lists follow the switch; a list
	 * that was never found is skipped.
	 */
	public static void setLanguagePreferencesEnabled(ExpertChatRoomTranslationSettingsFragment fragment, Boolean enabled)
	{
		Preference companyPref = (ListPreference) Utilities.p(fragment.companyLanguagePref);
		if (companyPref != null) {
			companyPref.setEnabled(enabled);
		}
		Preference customerPref = (ListPreference) Utilities.p(fragment.customerLanguagePref);
		if (customerPref != null) {
			customerPref.setEnabled(enabled);
		}
	}

	// Shows the language name as summary, falling back to the raw code when the language is unknown.
	public static void updateLanguageSummary(ExpertChatRoomTranslationSettingsFragment fragment, Preference preference, String code)
	{
		TranslationLanguage lang = fragment.languagesByCode.get(code);
		if (lang != null) {
			preference.setSummary(lang.name);
		} else {
			preference.setSummary(code);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this the options menu callbacks are not made and the save item never appears.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		this.setPreferencesFromResource(R.xml.translation_settings, rootKey);
		final Bundle arguments = this.getArguments();
		if (arguments != null) {
			this.customerCode = arguments.getString(CUSTOMER_CODE_ARG);
			TranslationSettings settings;
			// The typed getParcelable overload exists only from API 33; older devices use the
			// untyped one.
			if (Build.VERSION.SDK_INT >= 33) {
				settings = arguments.getParcelable(SETTINGS_ARG, TranslationSettings.class);
			} else {
				settings = arguments.getParcelable(SETTINGS_ARG);
			}
			// Missing settings keep the DISABLED default, so this.settings is never null.
			if (settings != null) {
				this.settings = settings;
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.translation_menu, menu);
	}

	public boolean isSaving()
	{
		return this.saving;
	}

	public void showSaveError(final String description)
	{
		// The description goes only to the log; the dialog queued through DialogManager is built
		// without it.
		AppLog.errorTagged(this, String.format(Locale.US, "Failed to save translation settings: %s.", description));
		DialogManager.enqueueRequest(new ErrorDialogBuilder(this, 1));
	}

	public void saveSettings(String customerCode, @NonNull TranslationSettings settings)
	{
		// Equal settings finish the host activity at once and are logged as saved, with no request
		// and no change to the saving flag.
		if (Objects.equals(this.settings, settings)) {
			AppLog.infoTagged(this, "Skipping network call: translation settings have not been changed.");
			AppLog.infoTagged(this, String.format(Locale.US, "Translation settings saved. [settings = '%s']",
									 settings));
			final Activity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}
			return;
		}
		// Set before any request so that a second tap on save is ignored until the result comes
		// back.
		this.setSaving(true);
		final TimeInterval elapsed = new TimeInterval();
		// Started here; the callback logs the elapsed milliseconds when the request ends.
		elapsed.b();
		// The outcome ends the saving state on the UI thread before it is handled.
		final Consumer<Runnable> callback = action -> {
			AppLog.infoTagged(this, String.format(Locale.US, "Translation settings request finished. [duration = %d ms]", elapsed.a()));
			final Activity host = getActivity();
			// With no host activity by then, the action is not run.
			if (host != null) {
				host.runOnUiThread(new DispatchRunnable(this, 2, action));
			}
		};
		// Both slots of the completion wrap the same callback, so either outcome takes the same
		// UI-thread path.
		final Blocks.Completion completion = new Blocks.Completion<>(
				new ResultCallbackAdapter(this, callback),
				new ResultCallbackAdapter(this, callback));
		final ExpertNetworkManager networkManager = (ExpertNetworkManager) ExpertCoreManager.getInstance().getClient();
		// An empty code fails the completion with MISSING_DATA instead of sending anything, so the
		// error follows the same callback path as a network failure.
		if (TextUtils.isEmpty(customerCode)) {
			completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing customer code.", null), true);
			return;
		}
		final LogTagSupplier managerLogTag = networkManager.getLogTag();
		AppLog.infoTagged(managerLogTag, String.format(Locale.US,
				"Saving chat room translation settings. [customerCode = '%s']", customerCode));
		networkManager.getExecutor().b(
				new QueuePinFailureBlock(customerCode, settings, managerLogTag, completion, 12),
				new SpeechResponseBlock(1, completion));
	}

	public void setSaving(boolean saving)
	{
		// Only a real change touches the UI. The indicator is updated only while the fragment is
		// added; onResume syncs it again otherwise.
		if (this.saving != saving) {
			this.saving = saving;
			if (this.isAdded()) {
				ActivityIndicatorView indicator = (ActivityIndicatorView) Utilities.p(this.activityIndicator);
				if (indicator != null) {
					updateIndicatorVisibility(this, indicator);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.action_save_translation) {
			// A tap during a save is consumed but does nothing.
			if (!this.isSaving()) {
				AppLog.infoTagged(this, "Checking selected translation settings.");
				String customerCode = this.customerCode;
				// Each check below stops at the first problem, shows the error dialog and still
				// returns true, so the item counts as handled.
				if (TextUtils.isEmpty(customerCode)) {
					this.showSaveError("missing customer code");
					return true;
				}
				SwitchPreferenceCompat enabledPref = (SwitchPreferenceCompat) Utilities.p(this.translationEnabledPref);
				if (enabledPref == null) {
					this.showSaveError("missing UI switch 'translation enabled'");
					return true;
				}
				// With the switch off, the language lists are not read, and DISABLED is saved
				// whatever they hold.
				if (!enabledPref.isChecked()) {
					AppLog.infoTagged(this, "Saving disabled translation settings.");
					this.saveSettings(customerCode, TranslationSettings.DISABLED);
					return true;
				}
				ListPreference companyPref = (ListPreference) Utilities.p(this.companyLanguagePref);
				if (companyPref == null) {
					this.showSaveError("missing UI list 'company language'");
					return true;
				}
				ListPreference customerPref = (ListPreference) Utilities.p(this.customerLanguagePref);
				if (customerPref == null) {
					this.showSaveError("missing UI list 'customer language'");
					return true;
				}
				Map<String, TranslationLanguage> langs = this.languagesByCode;
				String companyCode = companyPref.getValue();
				// A value not found in languagesByCode counts as missing. For example, a saved
				// code that is absent from the current language list was set as the value in
				// onViewCreated but fails here.
				TranslationLanguage company = (companyCode != null) ? langs.get(companyCode) : null;
				if (company == null) {
					this.showSaveError("missing company language");
					return true;
				}
				String customerCode2 = customerPref.getValue();
				TranslationLanguage customer = (customerCode2 != null) ? langs.get(customerCode2) : null;
				if (customer == null) {
					this.showSaveError("missing customer language");
					return true;
				}
				String formatMessage = String.format(Locale.US,
						"Saving enabled translation settings. "
								+ "[companyLanguage = '%s'; customerLanguage = '%s']",
						new Object[]{company, customer});
				AppLog.infoTagged(this, formatMessage);
				TranslationSettings oldSettings = this.settings;
				// Only the two languages come from the UI. the two voice options are
				// carried over from the previous settings.
				this.saveSettings(customerCode, new TranslationSettings(
						company, customer, oldSettings.voiceEnabled, oldSettings.voiceActivityDetectionEnabled));
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Cleared first because onViewCreated runs again whenever the view is recreated, and the
		// entries must not pile up.
		this.languages.clear();
		this.languagesByCode.clear();
		ArrayList<TranslationLanguage> languages = ExpertCoreManager.getInstance().getTranslationLanguages();
		// An empty source leaves both lists with zero entries and an empty lookup map.
		if (!languages.isEmpty()) {
			languages.sort(new SortComparator(18));
			List<TranslationLanguage> list = this.languages;
			List<TranslationLanguage> findIn = languages;
			Utilities.o(list, findIn);
			Map<String, TranslationLanguage> langsMap = this.languagesByCode;
			// Keyed by bcp47, the same string used as each entry value, so a chosen value maps
			// straight back to its language.
			for (TranslationLanguage lang : languages) {
				langsMap.put(lang.bcp47, lang);
			}
		}
		final int size = this.languages.size();
		// Parallel arrays: index i holds the name and the code of the same language, so entry i
		// and entry value i always match.
		final String[] languagesNames = new String[size], languagesCodes = new String[size];
		for (int i = 0; i < size; i++) {
			TranslationLanguage lang = this.languages.get(i);
			languagesNames[i] = lang.name;
			languagesCodes[i] = lang.bcp47;
		}
		Activity activity = this.getActivity();
		if (activity != null) {
			// The indicator is looked up in the host activity's layout, not in this fragment's own
			// view.
			View viewById = activity.findViewById(R.id.activity_indicator_view);
			final ActivityIndicatorView indicator = (ActivityIndicatorView) Utilities.b(ActivityIndicatorView.class, viewById);
			if (indicator != null) {
				this.activityIndicator = new WeakReference<>(indicator);
				indicator.setText(getString(R.string.operator_chat_settings_saving_settings_warning));
			}
		}
		ListPreference companyPref = (ListPreference) Utilities.b(ListPreference.class, this.findPreference("company_language"));
		if (companyPref != null) {
			this.companyLanguagePref = new WeakReference<>(companyPref);
			final TranslationSettings oldSettings = this.settings;
			// The list starts enabled only when the saved settings have translation on; the switch
			// listener changes this later.
			companyPref.setEnabled(oldSettings.translationEnabled);
			companyPref.setEntries(languagesNames);
			companyPref.setEntryValues(languagesCodes);
			TranslationLanguage lang = oldSettings.companyLanguage;
			// Restores the saved choice. Without one, the list gets no value or summary here.
			if (lang != null) {
				companyPref.setSummary(lang.name);
				companyPref.setValue(lang.bcp47);
			}
			// Returning true lets the preference store the new value once the summary is updated.
			companyPref.setOnPreferenceChangeListener((preference, value) -> {
				updateLanguageSummary(this, preference, (String) value);
				return true;
			});
		}
		ListPreference customerPref = (ListPreference) Utilities.b(ListPreference.class, this.findPreference("customer_language"));
		if (customerPref != null) {
			this.customerLanguagePref = new WeakReference<>(customerPref);
			final TranslationSettings settings2 = this.settings;
			customerPref.setEnabled(settings2.translationEnabled);
			customerPref.setEntries(languagesNames);
			customerPref.setEntryValues(languagesCodes);
			TranslationLanguage lang = settings2.customerLanguage;
			if (lang != null) {
				customerPref.setSummary(lang.name);
				customerPref.setValue(lang.bcp47);
			}
			customerPref.setOnPreferenceChangeListener((preference, value) -> {
				updateLanguageSummary(this, preference, (String) value);
				return true;
			});
		}
		SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) Utilities.b(SwitchPreferenceCompat.class, this.findPreference("translation_enabled"));
		if (switchPref != null) {
			this.translationEnabledPref = new WeakReference<>(switchPref);
			// The switch starts from the saved flag, and the same flag set the lists' enabled
			// state above, so both agree at start.
			switchPref.setChecked(this.settings.translationEnabled);
			switchPref.setOnPreferenceChangeListener((preference, value) -> {
				setLanguagePreferencesEnabled(this, (Boolean) value);
				return true;
			});
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Syncs the indicator with the saving flag again, covering changes that setSaving made
		// while the fragment was not added.
		ActivityIndicatorView indicator = (ActivityIndicatorView) Utilities.p(this.activityIndicator);
		if (indicator != null) {
			updateIndicatorVisibility(this, indicator);
		}
	}

	@Override
	public void finalize() throws Throwable {
		AppLog.debugTagged(this, "Finalized.");
		super.finalize();
	}

	@Override
	public LogTagSupplier getLogTag() {
		return this.logTag;
	}
}
