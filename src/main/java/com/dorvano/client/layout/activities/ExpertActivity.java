/*
 * The operator's home screen. It shows three bottom tabs (start, users and operators), and each
 * tab puts one fragment from the ExpertFragments holder onto backStack. In onCreate it registers
 * with the ExpertCoreManager singleton and with BackgroundStateMonitor, and onDestroy removes both
 * registrations. Sign-in goes through signInOperator, with retries through restartOnce and
 * retryOperatorSignIn. onBackground sets pendingAssistanceRestart, and onStateChanged uses that
 * flag to sign in again when the app returns to the foreground. An assistance call is set up in
 * startAssistance, launched by startCustomerAssistance with REQUEST_CODE_ASSISTANCE, and closed in
 * onActivityResult. On first launch, onCreate keeps a start-up action in pendingInstallAction
 * until an install intent arrives.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppSkin;
import com.dorvano.client.core.ExpertIncomingChatMessageHandler;
import com.dorvano.client.core.MessageListener;
import com.dorvano.client.dependencies.webrtc.activities.ExpertAsCustomerAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.activities.ExpertAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.drawer.HeaderData;
import com.dorvano.client.layout.drawer.MenuEntry;
import com.dorvano.client.layout.drawer.MenuSection;
import com.dorvano.client.layout.fragments.common.AgreementCallbacks;
import com.dorvano.client.layout.fragments.common.AgreementFragment;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;
import com.dorvano.client.layout.fragments.common.UrlContent;
import com.dorvano.client.layout.fragments.common.WebViewFragment;
import com.dorvano.client.layout.fragments.expert.ChatRoomsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ChannelTask;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;
import com.dorvano.client.layout.fragments.expert.ListInteractionListener;
import com.dorvano.client.layout.helpers.BadgeView;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ChatRoomBlock2;
import com.dorvano.core.managers.ManagerListener2;
import com.dorvano.core.managers.ResultHandlerBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.ServerHostBlock2;
import com.dorvano.core.utilities.AppStateListener;
import com.dorvano.core.utilities.BackgroundStateMonitor;
import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.AssistanceData;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatSummary;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.CompanyConfig;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.ErrorInfo2;
import com.dorvano.data.Expert;
import com.dorvano.data.Peer;
import com.dorvano.data.ProfileInfo;
import com.dorvano.data.StreamQualityPreset;
import com.dorvano.data.Dimensions;
import com.dorvano.persistence.PersistenceFactory;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.LayoutInflateItem;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Optional;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import agreement.CompanyAgreement;
import api.ApiProvider;
import badges.BadgeUtils;
import app.consumers.ActivityConsumer;
import app.customerqueue.OldQueuedCustomer;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.navigation.NavigationBarMenuView;
import app.auth.NetworkManager;
import app.auth.ExpertNetworkManager;
import content.ContentPage;
import app.chat.CreationListener;
import app.chat.ExpertFragments;
import app.chat.ImageViewerFragment;
import app.chat.IndicatorFragment;
import app.callback2.Transformer;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogcatMonitor;
import app.callbacks.ModeAction;
import app.callbacks.TaskRunner;
import tracing.PerformanceTrace;
import app.device.DeviceModel;
import app.device.MainThreadHandlers;
import app.device.ResourceCache;

/**
 * The operator lobby.
 * <p>
 * This activity includes sign-in/sign-out and launching an assistance session for
 * operator users.
 */
public class ExpertActivity extends BaseDrawerActivity
		implements LayoutCallbacks, CreationListener, AgreementCallbacks, AppStateListener, ManagerListener2, ListInteractionListener, MessageListener {

	/** Use this request code to launch an assistance session. */
	protected static final int REQUEST_CODE_ASSISTANCE = 100;

	/**
	 * Boolean intent extra. When onCreate finds it true, the activity opens on the users tab
	 * instead of the start tab and sets AppDelegate.debugFlag to false.
	 */
	protected static final String PUSH_EXTRA_OPERATOR = "push_extra_operator";

	public static final int UNSET_STATE = 0;

	public static final int ACTIVE_STATE = 1;

	/**
	 * Assigned in onCreate only after the install-intent handling has run. The static helpers
	 * updateOperatorsBadge, updateUsersBadge, showTabBarIfIdle, logoutAndReset and
	 * updateChatRoomStatus use it without a null check, so they must not run before that point.
	 * setUnreadBadge and updateStartTabBadge do check for null.
	 */
	private BottomNavigationView bottomNavigation;

	/** Set while a sign-in retry is in progress. */
	private boolean restartInProgress;

	/**
	 * Obtained with lazySettingsListener.a(this), with this activity as the parameter, and given
	 * to each SettingsFragment in onCreated.
	 */
	private final ParameterizedLazy<ExpertSettingsObserver, ExpertActivity> lazySettingsListener = ParameterizedLazy.b(new ActivityActionBlock(27));

	/** Tracks whether we are waiting for the install intent. */
	private boolean installIntentPending = false;
	/** Holds the action that is postponed until the install intent arrives. */
	private Runnable pendingInstallAction = null;

	/** True if an assistance (video call) session is running. */
	private boolean assistanceActive = false;

	/** Prevents the background sign-out while set. */
	private boolean inCallSuppressed = false;

	/** Last online state reported by the connection manager. */
	private boolean operatorsVisible = false;

	/** Tracks the last known orientation to detect changes. */
	private int lastOrientation = 0;

	/** True when the app went to background and needs to re-sign-in on foreground. */
	private boolean pendingAssistanceRestart = false;

	/**
	 * Obtained with lazyChatRoomHost.a(this) and set as the host of each ExpertChatRoomFragment in
	 * onCreated.
	 */
	private final ParameterizedLazy<ExpertActivityObserver, ExpertActivity> lazyChatRoomHost = ParameterizedLazy.b(new ActivityActionBlock(29));

	/** The options fragment, created on demand. */
	private final Optional<ExpertCustomerInvitationFragment> optionalFragment = Optional.b(ExpertCustomerInvitationFragment::new);

	/**
	 * Written only by updateUsersBadge. A null height becomes 0, and a count of 0 is passed to
	 * BadgeUtils as is.
	 */
	private int unreadUsersCount = 0;
	/**
	 * Set by showWhiteScreen and cleared by clearWhiteScreenDelayed. While it is true,
	 * showTabBarIfIdle returns without showing the tab bar.
	 */
	private boolean whiteScreenShown = false;

	/**
	 * Last status passed to updateChatRoomStatus. Its getCount() value sets the users-tab badge.
	 */
	private ProfileInfo roomStatus = null;
	/**
	 * Null until onCreateOptionsMenu runs, so showWhiteScreen and showTabBarIfIdle check for null
	 * before they toggle the other_actions item.
	 */
	private Menu optionsMenu;

	/**
	 * Set in the constructor and attached to bottomNavigation in onCreate.
	 */
	private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener;
	/** Lazy holder for the tab fragments. */
	private final ParameterizedLazy<ExpertFragments, ExpertActivity> lazyTabsHolder = ParameterizedLazy.b(new FragmentFactory(1));
	/**
	 * onCreate adds lazyLifecycleListener.a(this) as an observer and onDestroy removes
	 * lazyLifecycleListener.a(this). The removal relies on both calls yielding the same object
	 * that was added.
	 */
	private final ParameterizedLazy<ExpertManagerObserver, ExpertActivity> lazyLifecycleListener = ParameterizedLazy.b(ExpertManagerObserver::new);

	/**
	 * optionsMenu starts as null. The tab listener is built here so that the final field is set
	 * before onCreate attaches it.
	 */
	public ExpertActivity() {
		this.optionsMenu = null;
		this.navigationListener = item -> {

			if (item.getItemId() == R.id.start_tab_button) {
				selectTab(R.id.start_tab_button);
				return true;
			}
			if (item.getItemId() == R.id.operators_tab_button) {
				selectTab(R.id.operators_tab_button);
				return true;
			}
			if (item.getItemId() == R.id.users_tab_button) {
				selectTab(R.id.users_tab_button);
				return true;
			}
			// An unknown item id leaves the stack unchanged but still returns true, so the bottom
			// bar shows that item as selected.
			return true;
		};
	}

	/** Launches the action deferred while waiting for the install intent. */
	public static void runPendingInstallAction(final ExpertActivity activity) {
		// The stored action is read and cleared together under the activity's lock, and
		// handleInstallIntent does the same, so each stored action reaches at most one caller. The
		// action then runs outside the lock.
		final Runnable action;
		synchronized (activity) {
			action = activity.pendingInstallAction;
			activity.pendingInstallAction = null;
		}
		if (action != null) {
			action.run();
		}
	}

	/**
	 * When granted is false nothing happens. assistanceActive is set before the launch so that
	 * onBackground and onStateChanged leave the sign-in alone during the call. onActivityResult
	 * clears the flag and pauses LogcatMonitor when the request code comes back.
	 */
	public static void startCustomerAssistance(final ExpertActivity activity, @NonNull final Intent intent, boolean granted) {
		if (granted) {
			LogcatMonitor.getInstance().resume();
			activity.runOnUiThread(new ExpertActivityAction(activity, 4));
			activity.assistanceActive = true;
			activity.startActivityForResult(intent, REQUEST_CODE_ASSISTANCE);
		}
	}

	/**
	 * First removes every BadgeView child of the operators tab item, then adds a fresh badge only
	 * when count is above 0. For example, a count of 3 leaves exactly one badge showing "3", while
	 * 0 or a negative count leaves no badge at all.
	 */
	public static void updateOperatorsBadge(final ExpertActivity activity, int count) {
		// count of unread operators messages
		final BottomNavigationItemView itemView = (BottomNavigationItemView) activity.bottomNavigation.findViewById(R.id.operators_tab_button);
		for (int i = 0; i < itemView.getChildCount(); i++) {
			final View view = itemView.getChildAt(i);
			if (view instanceof BadgeView) {
				itemView.removeView(view);
			}
		}

		if (count > 0) {
			final BadgeView itemBadge = new BadgeView(activity, null, 0);
			itemBadge.setText(String.valueOf(count));
			itemBadge.refreshDrawableState();
			itemBadge.setBadgePosition(2);
			itemBadge.prepare();
			itemBadge.layout();
			itemView.addView(itemBadge);
		}
	}

	/**
	 * With a height of 5 the users tab shows 5. With a null height the count is stored as 0 and
	 * passed to BadgeUtils.setBadgeCount.
	 */
	public static void updateUsersBadge(final ExpertActivity activity, @NonNull final Dimensions info) {

		// The chat rooms status carries the unread users count as its height (num_users).
		activity.unreadUsersCount = info.getHeight() != null ? info.getHeight() : 0;

		final BottomNavigationItemView itemView = (BottomNavigationItemView) activity.bottomNavigation.findViewById(R.id.users_tab_button);
		BaseApplication.getAppContext();
		BadgeUtils.setBadgeCount(itemView, activity.unreadUsersCount);
	}

	/**
	 * Reverses showWhiteScreen. The tab bar, the other_actions menu item and the overlay are
	 * restored only when no white screen is flagged and no install intent is awaited.
	 */
	public static void showTabBarIfIdle(final ExpertActivity activity) {
		if (activity.whiteScreenShown || activity.installIntentPending) {
			return;
		}
		activity.bottomNavigation.setVisibility(View.VISIBLE);

		// Mirror the tab-bar state for the overflow button.
		final Menu menu = activity.optionsMenu;
		if (menu != null) {
			final MenuItem item = menu.findItem(R.id.other_actions);
			if (item != null) {
				item.setVisible(true);
			}
		}

		final View view = activity.findViewById(R.id.white_screen_operator);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the saved default company and the skin, and marks the expert as disconnected. It then
	 * returns both the back stack and the highlighted tab item to the start tab, and finally signs
	 * in again with the given expert.
	 */
	public static void logoutAndReset(final ExpertActivity activity, final Expert expert) {

		PersistenceHelper.saveDefaultCompany(null);

		StorageManager.checkCondition(new ModeAction(null, 29));
		StorageManager.checkCondition(new Transformer(0, 4));
		AppSkin.fetchSkin(null, null);
		UserStatus.setExpertConnected(false);

		activity.selectTab(R.id.start_tab_button);
		activity.bottomNavigation.setSelectedItemId(R.id.start_tab_button);

		activity.signInOperator(expert);
	}

	/**
	 * Only clears the waiting flag and logs. Any action stored in pendingInstallAction stays in
	 * place, and handleInstallIntent can still run it if the intent arrives later.
	 */
	public static void checkInstallIntentTimeout(final ExpertActivity activity) {
		if (activity.installIntentPending) {
			AppLog.debugTagged(activity, "The install intent has not been received in time.");
			activity.installIntentPending = false;
		}
	}

	/**
	 * Lets a caller through only while restartInProgress is false, and sets the flag before
	 * retrying. The flag is cleared again only in retryOperatorSignIn's offline branch, so further
	 * calls return early until that branch runs.
	 */
	public static void restartOnce(final ExpertActivity activity, final Expert expert) {
		boolean shouldRestart;
		synchronized (activity) {
			shouldRestart = !activity.restartInProgress;
		}
		if (!shouldRestart) {
			return;
		}

		synchronized (activity) {
			activity.restartInProgress = true;
		}
		activity.retryOperatorSignIn(expert);
	}

	/**
	 * The updated chat id is added to the "updatedChats" list carried in the activity's own
	 * intent. For example, an existing list ["a"] and an updated chat "b" give ["a", "b"]. When
	 * the intent has no such list, an empty one is started.
	 */
	public static void updateChatRoomStatus(final ExpertActivity activity, @NonNull final ProfileInfo status) {

		activity.roomStatus = status;
		ArrayList<String> updatedRooms = activity.getIntent().getStringArrayListExtra("updatedChats");
		if (updatedRooms == null) {
			updatedRooms = new ArrayList<>();
		}
		final ProfileInfo current = activity.roomStatus;
		// When there is no updated chat, or its id is empty, the intent extra is left untouched.
		if (current != null && current.getUpdatedChat() != null && !TextUtils.isEmpty(activity.roomStatus.getUpdatedChat().getId())) {
			updatedRooms.add(activity.roomStatus.getUpdatedChat().getId());
			activity.getIntent().removeExtra("updatedChats");
			activity.getIntent().putStringArrayListExtra("updatedChats", updatedRooms);
		}
		final ChatSummary room = status.getUpdatedChat();
		BottomNavigationItemView itemView = (BottomNavigationItemView) activity.bottomNavigation.findViewById(R.id.users_tab_button);
		BaseApplication.getAppContext();
		BadgeUtils.setBadgeCount(itemView, activity.roomStatus.getCount());

		// The room is passed on only when sessionFragment.a() returns a fragment. Unlike
		// selectTab, this code never calls get() here.
		if (room != null && activity.getTabsHolder().sessionFragment.a() != null) {
			((ChatRoomsFragment) activity.getTabsHolder().sessionFragment.a()).updateRoom(room);
		}
	}

	/**
	 * A null list gives 0. For example, channels with unread counts 2, 0 and 5 give 7.
	 */
	public static int sumUnreadCounts(final List<ChatChannel> channels) {
		int total = 0;
		if (channels != null) {
			for (final ChatChannel channel : channels) {
				total += channel.getUnreadCount();
			}
		}
		return total;
	}

	/**
	 * Ignores any agreement fragment other than the holder's CompanyAgreementFragment. When
	 * companyBlock is set, it receives the selection as a CompanyAgreement, and requireNonNull
	 * throws if Utilities.b yields null. The fragment is popped in every case where it matches.
	 */
	@Override
	public final void onAgreeClicked(@NonNull final AgreementFragment fragment) {
		final CompanyAgreementFragment company = getTabsHolder().agreementFragment.a();
		if (fragment != company) {
			return;
		}
		Blocks.SuccessBlock<CompanyAgreement> requestMob = company.companyBlock;
		if (requestMob != null) {
			CompanyAgreement agr = Utilities.b(CompanyAgreement.class, company.getSelection());
			Objects.requireNonNull(agr);
			requestMob.a_4(agr);
		}
		backStack.popTop();
	}

	@Override
	public final void onConnectResult(@NonNull ServerConnectionManager manager, @NonNull CompanyAgreement agreement,
	                                  @NonNull ResultHandlerBlock handlerBlock, @NonNull ServerHostBlock2 hostBlock) {

		ExpertCoreManager coreMgr = (ExpertCoreManager) manager;
		// Forwards the agreement and both result blocks to a TaskRunner on the UI thread, because
		// this callback comes from the connection manager.
		runOnUiThread(new TaskRunner(this, agreement, handlerBlock, hostBlock, 5));
	}

	@Override
	public final void onEvent(@NonNull final ChatMessage message) {

		// The dialog is attached to the app's current active activity when there is one, and to
		// this activity otherwise. This lets it appear even when another screen is in front.
		final Activity activity1 = AppDelegate.getInstance2().getActiveActivity() != null ? AppDelegate.getInstance2().getActiveActivity() : this;
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity1);
		builder.setTitle(R.string.chat_dialog_edit_image_title);
		final String[] items = {getString(R.string.chat_dialog_image_open), getString(R.string.chat_dialog_image_edit_and_send)};
		builder.setItems(items, new ActionClickListener(this, message, 1));
		final AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Runs when the app returns to the foreground. The flag is cleared before signing in, so a
	 * later state change cannot start a second sign-in. The sign-in is skipped while a call is
	 * running or while a connection attempt is already under way.
	 */
	@Override
	public final void onStateChanged() {

		// App returned to foreground after being backgrounded: sign in again.
		if (!assistanceActive && pendingAssistanceRestart && !UserStatus.isExpertConnecting()) {
			pendingAssistanceRestart = false;
			UserStatus.setExpertReconnecting(true);
			signInOperator(PersistenceHelper.getDefaultExpert());
		}
	}

	/**
	 * Handles back navigation and always returns true. With fewer than two fragments the activity
	 * finishes with RESULT_OK. While connecting or reconnecting it only pops. An agreement
	 * fragment on top counts as a disagree, so its pendingBlock runs.
	 */
	@Override
	public final boolean isVoipCallActivity() {
		final FragmentStackController stack = backStack;
		if (stack.getFragmentArray().length < 2) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		if (UserStatus.isExpertReconnecting() || UserStatus.isExpertConnecting()) {
			stack.popTop();
			return true;
		}
		final CompanyAgreementFragment company = getTabsHolder().agreementFragment.a();
		if (company != null && stack.getTop() == company) {
			onDisagreeClicked(company);
			return true;
		}
		stack.popTop();
		return true;
	}

	/**
	 * A null code ends the call with no request. The completion blocks hold the activity only
	 * through a WeakReference, so a slow request does not keep a destroyed activity reachable. The
	 * job runs with a high-quality preset and the debug-build flag, on the ExpertNetworkManager
	 * executor, with the failure block routed to the same completion.
	 */
	@Override
	public final void onResult(@NonNull final ErrorInfo2 info) {
		final String id = info.getCode();
		if (id == null) {
			return;
		}

		final StreamQualityPreset preset = StreamQualityPreset.createHigh();
		final boolean group = BaseApplication.getInstance().isDebugBuild();
		final WeakReference<ExpertActivity> ref = new WeakReference<>(this);

		final ApiProvider api = (ApiProvider) ExpertCoreManager.getInstance().getClient();

		final Blocks.Completion completion = new Blocks.Completion<>(
				new ActivityBlock(9, id, info, ref),
				new WeakActivityBlock(ref, 7));

		final Executor.ExecutorBlock jobToRun = new CallbackDispatcher(id, preset, group, completion, 6);
		final Blocks.FailureBlock failureListener = new SpeechResponseBlock(1, completion);

		final Executor opQueue = ((ExpertNetworkManager) api).getExecutor();

		opQueue.b(jobToRun, failureListener);
	}

	/**
	 * The base layout is prepared first, and navigation is then turned off for this screen.
	 */
	@Override
	public final void prepareLayout() {
		super.prepareLayout();
		setNavigationEnabled(false);
	}

	/**
	 * Passes the connection state straight to the assistance permission request, which uses this
	 * activity as its host.
	 */
	@Override
	public final void onStatusChanged(@NonNull final ServerConnectionManager manager,
	                                  @NonNull final BlockDispatcher connectionState) {

		final ExpertCoreManager coreMgr = (ExpertCoreManager) manager;
		PermissionsHelper.requestAssistancePermissions(this, connectionState);
	}

	@Override
	public final void onDisconnected(@NonNull final ServerConnectionManager manager) {

		final ExpertCoreManager coreMgr = (ExpertCoreManager) manager;
		// Moves the disconnect handling onto the UI thread.
		runOnUiThread(new ExpertActivityAction(this, 3));
	}

	/**
	 * Replaces the whole back stack with the single root fragment of the chosen tab, so nothing
	 * from an earlier tab remains underneath. The start and operators tabs also clear the white
	 * screen after a delay. An unknown id changes nothing.
	 */
	public final void selectTab(int selectedTab) {

		final FragmentStackController stack = backStack;
		if (selectedTab == R.id.start_tab_button) {
			clearWhiteScreenDelayed();
			final IndicatorFragment fragment = getTabsHolder().profileFragment.get();
			stack.setStack(new IndicatorFragment[]{(ExpertHomeFragment) fragment});
			return;
		}

		if (selectedTab == R.id.users_tab_button) {
			final ChatRoomsFragment fragment = (ChatRoomsFragment) getTabsHolder().sessionFragment.get();
			stack.setStack(new IndicatorFragment[]{fragment});
			return;
		}

		if (selectedTab == R.id.operators_tab_button) {
			clearWhiteScreenDelayed();
			stack.setStack(new IndicatorFragment[]{(ExpertChatChannelsFragment) getTabsHolder().dashboardFragment.get()});
		}
	}

	/**
	 * Every tab and helper fragment is reached through this holder, which is obtained with
	 * lazyTabsHolder.a(this).
	 */
	public final ExpertFragments getTabsHolder() {
		return lazyTabsHolder.a(this);
	}

	/**
	 * Keeps a single image viewer. If it is already on the stack, the stack pops back to it
	 * instead of pushing a second copy.
	 */
	@Override
	public final void onMessageReady(@NonNull final ChatRoomMessage message) {
		final ImageViewerFragment fragment = getTabsHolder().imageViewer.get();
		fragment.setPicture(message);
		final FragmentStackController stack = backStack;
		if (stack.containsFragment(fragment)) {
			stack.popUntil(fragment, false);
			return;
		}
		stack.push(fragment);
	}

	/**
	 * The flag is cleared at once, so showTabBarIfIdle stops being blocked by it.
	 * ExpertActivityAction 6 is posted to run 1000 ms later.
	 */
	public final void clearWhiteScreenDelayed() {
		whiteScreenShown = false;
		postDelayed(new ExpertActivityAction(this, 6), 1000L);
	}

	/**
	 * Mirrors onAgreeClicked. For the holder's agreement fragment it runs pendingBlock, if one is
	 * set, and pops that fragment.
	 */
	@Override
	public final void onDisagreeClicked(@NonNull final AgreementFragment fragment) {
		final CompanyAgreementFragment company = getTabsHolder().agreementFragment.a();
		if (fragment != company) {
			return;
		}

		Blocks.Block block = company.pendingBlock;
		if (block != null) {
			block.b();
		}
		backStack.popTop();
	}

	/**
	 * The consumer is wrapped in an ActivityRunnable that holds this activity only weakly, and the
	 * menu action holds a second weak reference. As a result, drawer entries do not keep the
	 * activity reachable.
	 */
	public final MenuEntry createDrawerItem(@NonNull final String name, @NonNull final String description,
	                                        @NonNull final ActivityConsumer consumer) {

		final WeakReference<ExpertActivity> ref = new WeakReference<>(this);
		final ActivityRunnable task = new ActivityRunnable(ref, consumer, 1);
		final WeakReference<ExpertActivity> ref2 = new WeakReference<>(this);

		return new MenuEntry(name, description, new ActivityActionBlock2(ref2, 3, task));
	}

	/**
	 * Pushes the one fragment held in optionalFragment.
	 */
	public final void showOptionsFragment() {
		backStack.push((Fragment) optionalFragment.get());
	}

	/**
	 * Called from onCreate and onNewIntent. It acts only on a non-null intent whose
	 * "installIntent" boolean extra is true. It then ends the wait and runs the stored start-up
	 * action once.
	 */
	public final void handleInstallIntent(@Nullable final Intent intent) {
		if (intent == null) {
			return;
		}
		final boolean fromInstall = intent.getBooleanExtra("installIntent", false);
		if (!fromInstall) {
			return;
		}
		AppLog.debugTagged(this, "Received the install intent.");
		installIntentPending = false;
		final Runnable action;
		synchronized (this) {
			action = pendingInstallAction;
			pendingInstallAction = null;
		}
		if (action != null) {
			action.run();
		}
	}

	/** The customer of the open chat room, shown in the top bar; null shows the logo again. */
	public final void setCustomerName(@Nullable final String customerName) {
		setSubtitle(customerName);
	}

	/**
	 * While this is true, onBackground returns without disconnecting.
	 */
	public final void setInCallSuppressed(final boolean suppressed) {
		inCallSuppressed = suppressed;
	}

	/**
	 * Does nothing if the value is unchanged. On a change it refreshes the home fragment with
	 * OldQueuedCustomer.convertAll(null) and posts ExpertActivityAction 0 on the UI thread.
	 * onCreate seeds the value from manager.isOnline().
	 */
	public final void setOperatorsVisible(final boolean visible) {
		if (operatorsVisible == visible) {
			return;
		}
		operatorsVisible = visible;
		final ExpertHomeFragment view = getTabsHolder().profileFragment.get();
		final ArrayList operators = OldQueuedCustomer.convertAll(null);
		view.runOnUiThread(new ChannelTask(view, operators, 7));
		runOnUiThread(new ExpertActivityAction(this, 0));
	}

	/**
	 * Requires the overlay's first child to be a ViewGroup whose second child is a TextView; any
	 * other layout throws ClassCastException here. The tab bar and other_actions stay hidden until
	 * showTabBarIfIdle restores them.
	 */
	public final void showWhiteScreen() {
		final ViewGroup root = (ViewGroup) findViewById(R.id.white_screen_operator);
		final ViewGroup element = (ViewGroup) root.getChildAt(0);
		final TextView hintTextLabel = (TextView) element.getChildAt(1);

		root.setBackgroundColor(getResources().getColor(R.color.ActyWhiteAlfa40));
		element.setBackgroundColor(getResources().getColor(R.color.ActyWhiteAlfa40));
		hintTextLabel.setTextColor(getResources().getColor(R.color.ActyBlackOperator));
		hintTextLabel.setText(R.string.general_please_wait);
		whiteScreenShown = true;

		// Hide the tab bar and the options menu items while the white screen is displayed.
		bottomNavigation.setVisibility(View.GONE);
		if (optionsMenu != null) {
			final MenuItem item = optionsMenu.findItem(R.id.other_actions);
			if (item != null) {
				item.setVisible(false);
			}
		}

		root.setVisibility(View.VISIBLE);
	}

	@NonNull
	@Override
	public final ContentPage getToolbarProvider() {
		return new LayoutInflateItem(R.layout.expert_activity);
	}

	/**
	 * A null operator ends reconnecting and finishes the activity with RESULT_OK. Otherwise the
	 * expert is marked as connecting before the request, so onStateChanged and isVoipCallActivity
	 * see a sign-in in progress.
	 */
	public final void signInOperator(@Nullable final Expert operator) {

		if (operator == null) {
			UserStatus.setExpertReconnecting(false);
			setResult(RESULT_OK);
			finish();
			return;
		}
		UserStatus.setExpertConnecting(true);

		ExpertCoreManager manager = ExpertCoreManager.getInstance();

		manager.requestExpert(operator, new Blocks.Completion<>(new ExpertCallbacks(this, 4), new ActionBlock(this, operator, 11)));
	}

	/**
	 * When offline, the restart guard is cleared and sign-in runs at once. When online, the retry
	 * is delayed by 1000 ms through a weakly referenced runnable, and restartInProgress stays set.
	 */
	public final void retryOperatorSignIn(@Nullable final Expert operator) {
		if (!operatorsVisible) {
			synchronized (this) {
				restartInProgress = false;
			}

			signInOperator(operator);
		} else {
			final WeakReference<ExpertActivity> ref = new WeakReference<>(this);
			final Runnable job = new SignInRunnable2(ref, operator, 1);

			MainThreadHandlers.runOnMainThreadWithDelay(job, 1000L);
		}
	}

	@Override
	public final boolean isDarkTheme() {
		return true;
	}

	/**
	 * Does nothing unless the activity is resumed. It builds the intent for one of two call
	 * screens, chosen by info.customer, and then asks for assistance permissions before handing
	 * over the intent.
	 */
	public final void startAssistance(@NonNull final ErrorInfo info) {
		if (!isResumed()) {
			return;
		}

		final Intent intent;
		StreamQualityPreset tmpPreset = info.callConfig;

		// The operator branch needs a saved default expert. Without one it logs, disables WebRTC
		// through the network manager and returns without launching.
		if (!info.customer) {
			final Expert expert = PersistenceHelper.getDefaultExpert();
			if (expert == null) {
				AppLog.errorTagged(this, "Failed to start assistance: missing expert.");
				final ApiProvider api = (ApiProvider) ExpertCoreManager.getInstance().getClient();
				final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion((Blocks.SimpleCompletionBlock) new ActivityActionBlock(28));
				((NetworkManager) api).setWebRtcEnabled(false, completion);
				return;
			}
			intent = new Intent(this, ExpertAssistanceActivity.class);
			// When the configuration carries no preset, the operator branch falls back to a
			// low-quality preset; the customer branch below uses a medium one.
			if (tmpPreset == null) {
				tmpPreset = StreamQualityPreset.createLow();
			}
			final Company company = expert.company;
			String companyCode = company.code;
			String companyName = company.name;
			// A null company name becomes an empty string, so CompanyConfig never gets null. The
			// companyName extra below is then skipped because the string is empty.
			if (companyName == null) {
				companyName = "";
			}
			final CompanyConfig details = new CompanyConfig();
			details.code = companyCode;
			details.id = company.id;
			details.logo = company.logo;
			details.name = companyName;
			info.companyConfig = details;
			final AssistanceData data = new AssistanceData();
			data.id = info.assistanceId;
			data.title = info.title;
			data.type = info.type;
			final Peer peer = info.username;
			if (peer != null) {
				data.firstName = peer.getName();
				data.lastName = peer.getEmail();
				data.operator = peer.getAddress();
			}
			// Flags are sent as strings: recorded becomes "true" or "false", and host becomes
			// "host" or "lurker".
			data.recorded = info.recorded ? "true" : "false";
			data.role = info.host ? "host" : "lurker";
			data.groupId = info.groupId;
			data.groupName = info.groupName;
			data.locale = info.locale;
			String data1 = null;
			// If serialisation fails, data1 stays null and the assistanceOperator extra is
			// skipped. When it succeeds, the same JSON is also stored on this activity's own
			// intent.
			try {
				final JSONObject payload = data.toJson();
				data1 = payload.toString();
			} catch (JSONException ex) {
				// Ignore: a null data1 is skipped below.
			}
			if (!TextUtils.isEmpty(data1)) {
				intent.putExtra("com.dorvano.client.assistanceOperator", data1);
				getIntent().putExtra("com.dorvano.client.assistanceOperator", data1);
			}
			if (!TextUtils.isEmpty(companyCode)) {
				intent.putExtra("com.dorvano.client.companyCode", companyCode);
			}
			if (!TextUtils.isEmpty(companyName)) {
				intent.putExtra("com.dorvano.client.companyName", companyName);
			}
			intent.putExtra("com.dorvano.client.operator", expert.name);
			if (!TextUtils.isEmpty(expert.firstName)) {
				intent.putExtra("com.dorvano.client.firstName", expert.firstName);
			}
			if (!TextUtils.isEmpty(expert.lastName)) {
				intent.putExtra("com.dorvano.client.lastName", expert.lastName);
			}
		} else {
			intent = new Intent(this, ExpertAsCustomerAssistanceActivity.class);
			if (tmpPreset == null) {
				tmpPreset = StreamQualityPreset.createMedium();
			}
			intent.putExtra("com.dorvano.client.useBackCamera", info.useBackCamera);
			final Peer peer = info.operator;
			String address = null;
			String name = null;
			String email = null;
			if (peer != null) {
				address = peer.getAddress();
				name = peer.getName();
				email = peer.getEmail();
			}
			// Company data comes from info.companyConfig when present, and otherwise from the
			// saved default company.
			final Company defaultCompany = PersistenceHelper.getDefaultCompany();
			String code = null;
			String company2 = null;
			final CompanyConfig details = info.companyConfig;
			if (details != null) {
				code = details.code;
				company2 = details.name;
				// The config is saved as the new default only when its code differs. For example,
				// a saved code "A" with a config code "B" saves "B", while two equal codes, or two
				// nulls, save nothing.
				boolean shouldSave = !Objects.equals(code, defaultCompany == null ? null : defaultCompany.code);
				if (shouldSave) {
					final Company comp = new Company(code);
					comp.id = details.id;
					comp.name = company2;
					comp.logo = details.logo;
					PersistenceHelper.saveDefaultCompany(comp);
				}
			} else if (defaultCompany != null) {
				code = defaultCompany.code;
				company2 = defaultCompany.name;
			}
			// Each extra is added only when its value is non-empty, so absent peer or company data
			// leaves the key out of the intent.
			if (!TextUtils.isEmpty(address)) {
				intent.putExtra("com.dorvano.client.operator", address);
			}
			if (!TextUtils.isEmpty(name)) {
				intent.putExtra("com.dorvano.client.firstName", name);
			}
			if (!TextUtils.isEmpty(email)) {
				intent.putExtra("com.dorvano.client.lastName", email);
			}
			if (!TextUtils.isEmpty(code)) {
				intent.putExtra("com.dorvano.client.companyCode", code);
			}
			if (!TextUtils.isEmpty(company2)) {
				intent.putExtra("com.dorvano.client.companyName", company2);
			}
		}
		// Both branches end here. The full configuration and the preset values go into the intent
		// before the permission request hands it on.
		intent.putExtra("com.dorvano.client.configuration", info);
		intent.setData(Uri.parse("https://webChromeClient.example/"));
		intent.putExtra("com.dorvano.client.videoWidth", tmpPreset.getWidth());
		intent.putExtra("com.dorvano.client.videoHeight", tmpPreset.getHeight());
		intent.putExtra("com.dorvano.client.videoBitrate", tmpPreset.getMinHeight());
		intent.putExtra("com.dorvano.client.audioBitrate", tmpPreset.getFrameRate());
		intent.putExtra("com.dorvano.client.googCPUOveruseDetectionEnabled", tmpPreset.isAudioEnabled());

		PermissionsHelper.requestAssistancePermissions(
				this,
				new ActionBlock(this, intent, 12));
	}

	@Override
	public final void onTextEntered(@NonNull final AgreementFragment fragment,
	                                @NonNull final String url) {

		final String url2 = url.contains("://") ? url : "http://" + url;
		final WebViewFragment pageFragment = WebViewFragment.newInstance(new UrlContent(url2), true, 0);
		backStack.push(pageFragment);
	}

	/**
	 * Returns no footer on focusable devices. Otherwise it builds five entries: options, help,
	 * about, privacy, and terms and conditions.
	 */
	@Override
	public final MenuSection getDrawerFooter() {
		if (DeviceModel.isFocusable) {
			return null;
		}

		final Integer color = ResourceCache.getColor(this, R.color.drawer_background);
		final HeaderData header = new HeaderData(null, color);

		final ArrayList<MenuEntry> items = new ArrayList<>();
		items.add(createDrawerItem(
				getString(R.string.menu_button_options),
				getString(R.string.menu_button_options),
				new ActivityActionConsumer(12)));
		items.add(createDrawerItem(
				getString(R.string.general_help),
				getString(R.string.general_help),
				new ActivityActionConsumer(13)));
		items.add(createDrawerItem(
				getString(R.string.menu_button_about),
				getString(R.string.voice_command_menu_about),
				new ActivityActionConsumer(14)));
		items.add(createDrawerItem(
				getString(R.string.menu_button_privacy),
				getString(R.string.menu_button_privacy),
				new ActivityActionConsumer(15)));
		items.add(createDrawerItem(
				getString(R.string.menu_button_terms_and_conditions),
				getString(R.string.voice_command_menu_terms),
				new ActivityActionConsumer(16)));

		PerformanceTrace.stop();
		return new MenuSection(header, items);
	}

	/**
	 * Sets rather than flips the progress state: the progress view is hidden when operators are
	 * not visible, and shown when they are.
	 */
	public final void toggleOperatorsVisible() {
		setProgressHidden(!operatorsVisible);
	}

	/**
	 * Returns no header on focusable devices. Otherwise it builds a header with the logo and
	 * top-bar colour and a single sign-out entry.
	 */
	@Override
	public final MenuSection getDrawerHeader() {
		if (DeviceModel.isFocusable) {
			return null;
		}

		final LayoutResources resources = LayoutResources.getInstance();
		final Drawable logo = resources.getActyLogo(this, false);
		final Integer color = resources.getTopBarColor(this, false);
		final HeaderData header = new HeaderData(logo, color);

		final ArrayList<MenuEntry> items = new ArrayList<>();
		items.add(createDrawerItem(
				getString(R.string.menu_button_operator_logout),
				getString(R.string.voice_command_menu_operator_sign_out),
				new ActivityActionConsumer(11)));

		return new MenuSection(header, items);
	}

	/**
	 * Posts the badge update to the UI thread, and skips it while bottomNavigation is still null.
	 */
	public final void setUnreadBadge(int count) {

		if (bottomNavigation != null) {
			runOnUiThread(() -> updateOperatorsBadge(this, count));
		}
	}

	/**
	 * groups must not be null, because its size becomes the start-tab badge. For example, 4 groups
	 * show 4.
	 */
	public final void updateStartTabBadge(final List groups) {
		final ExpertHomeFragment fragment = getTabsHolder().profileFragment.get();
		final ArrayList operators = OldQueuedCustomer.convertAll(groups);
		fragment.runOnUiThread(new ChannelTask(fragment, operators, 7));
		if (bottomNavigation != null) {
			final BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigation.findViewById(R.id.start_tab_button);
			if (itemView != null) {
				BadgeUtils.setBadgeCount(itemView, groups.size());
			}
		}
	}

	/**
	 * SessionStore is cleared on every path, whatever the request code.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The end of a call clears assistanceActive, so the background and foreground handling
		// resume.
		if (requestCode == REQUEST_CODE_ASSISTANCE) {
			assistanceActive = false;
			AppLog.debugTagged(this, "CustomerAssistanceActivity resultCode = " + resultCode);
			LogcatMonitor.getInstance().pause();
		}

		// An edited image comes back only with request 1001 and RESULT_OK (-1). ChatChannelType
		// false sends it to the chat-room fragment, if created, and true sends it to the active
		// channel fragment.
		if (requestCode == 1001 && resultCode == -1) {

			final Bitmap bitmap = (Bitmap) SessionStore.get("bitmap", Bitmap.class);
			final Boolean type = (Boolean) SessionStore.get("ChatChannelType", Boolean.class);
			SessionStore.clear();
			if (bitmap != null && type != null) {

				if (type == false) {
					final ExpertChatRoomFragment fragment = getTabsHolder().chatRoomFragment.getIfCreated();
					if (fragment != null) {
						fragment.enqueueImage(bitmap);
					}
				} else {
					final ExpertChatChannelFragment activeFragment = Utilities.b(ExpertChatChannelFragment.class, getActiveFragment());
					if (activeFragment != null) {
						activeFragment.uploadPictures(0, bitmap);
					}
				}
			}
			return;
		}
		SessionStore.clear();
	}

	@Override
	public final void onConfigurationChanged(@NonNull final Configuration config) {
		AppLog.debugTagged(this, "onConfigurationChanged");
		super.onConfigurationChanged(config);
		final int orientation = config.orientation;
		// Reattach the top fragment only if the screen orientation actually changed.
		if (orientation != lastOrientation) {
			lastOrientation = orientation;
			backStack.reattachTop();
		}
	}

	/**
	 * The order matters. Listeners are registered first, then the install wait is set up, then
	 * bottomNavigation is assigned, badges are added, the listener is attached and the first tab
	 * is chosen. The status requests and the badge refreshes come last, after the tab bar exists.
	 */
	@Override
	public final void onCreate(@Nullable final Bundle bundle) {
		super.onCreate(bundle);
		final ServerConnectionManager manager = ExpertCoreManager.getInstance();
		manager.setListener(this);
		manager.addObserver(this.lazyLifecycleListener.a(this));

		setOperatorsVisible(manager.isOnline());

		final BackgroundStateMonitor bkg = BackgroundStateMonitor.getInstance();
		bkg.addListener(this);
		toggleOperatorsVisible();

		// Runs once the install intent has been handled or is not needed.
		final Runnable installAction = new ExpertActivityAction(this, 1);
		// A missing "last_launch_app_version" is treated as a first launch. The start-up action is
		// stored and a timeout is posted after 5000 ms; otherwise the action runs at once.
		if (StorageManager.getString("last_launch_app_version") == null) {
			AppLog.debugTagged(this, "Waiting for the install intent.");
			StorageManager.checkCondition(new PersistenceFactory(12));
			installIntentPending = true;
			synchronized (this) {
				pendingInstallAction = installAction;
			}
			MainThreadHandlers.postDelayed(new ExpertActivityAction(this, 2), 5000L);
		} else {
			installAction.run();
		}
		// Runs after the deferred action is stored, so an install extra already present in the
		// launch intent releases the action immediately.
		handleInstallIntent(getIntent());
		bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);

		final BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigation.findViewById(R.id.start_tab_button);
		final BottomNavigationItemView itemView2 = (BottomNavigationItemView) bottomNavigation.findViewById(R.id.users_tab_button);

		final BadgeView itemBadge = new BadgeView(BaseApplication.getAppContext());
		itemBadge.initialize();
		final BadgeView itemBadge2 = new BadgeView(BaseApplication.getAppContext());
		itemBadge2.initialize();

		itemView.addView(itemBadge);
		itemView2.addView(itemBadge2);

		final NavigationBarMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
		menuView.setLabelVisibilityMode(1);
		menuView.updateMenuView();

		bottomNavigation.setOnNavigationItemSelectedListener(this.navigationListener);

		if (getIntent().getBooleanExtra(PUSH_EXTRA_OPERATOR, false)) {
			selectTab(R.id.users_tab_button);
			bottomNavigation.setSelectedItemId(R.id.users_tab_button);
			AppDelegate.debugFlag = false;
		} else {
			selectTab(R.id.start_tab_button);
		}

		final ExpertCoreManager coreMgr = ExpertCoreManager.getInstance();
		final Expert expert = coreMgr.getCurrentExpert();
		// The chat-rooms status request needs a current expert with a non-empty web token; without
		// one it is only logged.
		if (expert == null) {
			AppLog.errorTagged(this, "Failed to fetch chat rooms status: missing operator.");
		} else {
			final String webToken = expert.webToken;
			if (TextUtils.isEmpty(webToken)) {
				AppLog.errorTagged(this, "Failed to fetch chat rooms status: missing webToken.");
			} else {
				final ApiProvider api = (ApiProvider) coreMgr.getClient();
				final String code = expert.id;

				final Blocks.Completion completion = new Blocks.Completion<>(
						new ExpertCallbacks(this, 1),
						new ExpertCallbacks(this, 2));

				final ChatRoomBlock2 task = new ChatRoomBlock2(code, webToken, completion, 7);
				((ExpertNetworkManager) api).getExecutor().b(task,
						new SpeechResponseBlock(1, completion));
			}
		}

		final ExpertCoreManager coreMgr2 = ExpertCoreManager.getInstance();
		final Blocks.SimpleCompletion cmpblk = new Blocks.SimpleCompletion(
				new ExpertActivityClickTask(this, 1),
				new ExpertCallbacks(this, 0));

		final Executor executor = coreMgr2.getExecutor();
		// The same completion serves as both the job and the failure path, each wrapped in a
		// SimpleCompletionHandler.
		executor.b(new SimpleCompletionHandler(cmpblk, 9),
				new SimpleCompletionHandler(cmpblk, 1));
		updateStartTabBadge(ExpertCoreManager.getInstance().getGroups());
		setUnreadBadge(sumUnreadCounts(ExpertCoreManager.getInstance().getChannels()));
	}

	@Override
	public final boolean onCreateOptionsMenu(@androidx.annotation.NonNull final Menu menu) {
		// Kept so that showWhiteScreen and showTabBarIfIdle can toggle the other_actions item
		// later.
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Remove the listeners registered by this activity.
		final BackgroundStateMonitor bkg = BackgroundStateMonitor.getInstance();
		// Undoes what onCreate registered, and also clears the connection manager's listener so it
		// no longer calls back into this activity.
		bkg.removeListener(this);
		final ExpertCoreManager creator = ExpertCoreManager.getInstance();
		creator.removeObserver(lazyLifecycleListener.a(this));
		creator.setListener(null);
	}

	@Override
	public final void onNewIntent(@NonNull final Intent intent) {
		AppLog.debugTagged(this, "onNewIntent");
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent reads in onResume and
		// updateChatRoomStatus see the new extras.
		setIntent(intent);
		handleInstallIntent(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(@androidx.annotation.NonNull final MenuItem item) {
		if (this.handleMenuItem(item)) {
			return true;
		}
		// The toolbar's home arrow hides the keyboard and acts as a back press.
		if (item.getItemId() == android.R.id.home) {

			hideKeyboard();
			simulateBackPress(false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onRequestPermissionsResult(
			final int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsHelper.onPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public final void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// Notification extras are consumed once. They are removed before logging, so a later
		// resume with the same intent does not log them again.
		if (intent != null) {
			final String title = intent.getStringExtra("title");
			if (title != null) {
				final String description = intent.getStringExtra("body");
				final String url = intent.getStringExtra("url");

				intent.removeExtra("body");
				intent.removeExtra("title");
				intent.removeExtra("url");

				final ExpertIncomingChatMessageHandler handler = ExpertIncomingChatMessageHandler.getInstance();
				handler.clear();

				final AppDelegate delegate = AppDelegate.getInstance2();
				delegate.logNotificationReceived(title, description, url);
			}
		}
		// Force a layout refresh of the session code keyboard.
		final ViewGroup keyboard = (ViewGroup) findViewById(R.id.homeOperatorSessionCodeKeyboard);
		if (keyboard != null) {
			keyboard.refreshDrawableState();
			keyboard.requestLayout();
		}
	}

	@Override
	public final void onActiveFragmentChanged(@Nullable final Fragment fragment) {
		super.onActiveFragmentChanged(fragment);
		final Fragment active = getActiveFragment();
		// The drawer is unlocked only when the active fragment is one of the three tab roots. Any
		// other fragment, such as a chat room or web page, locks it.
		boolean locked = true;
		if (active == getTabsHolder().profileFragment.a()) {
			locked = false;
		} else if (active == getTabsHolder().sessionFragment.a()) {
			locked = false;
		} else if (active == getTabsHolder().dashboardFragment.a()) {
			locked = false;
		}
		setDrawerLocked(locked);
	}

	@Override
	public final void onCreated(@NonNull final IndicatorFragment fragment) {
		// Wires each new fragment to its collaborator: agreements report to this activity, chat
		// rooms get the host, and settings get the settings listener.
		if (fragment instanceof AgreementFragment) {
			((AgreementFragment) fragment).setListener(this);
		} else {
			if (fragment instanceof ExpertChatRoomFragment) {
				((ExpertChatRoomFragment) fragment).setHost(this.lazyChatRoomHost.a(this));
				return;
			}
			if (fragment instanceof SettingsFragment) {
				((SettingsFragment) fragment).setListener(lazySettingsListener.a(this));
			}
		}
	}

	@Override
	public final void onBackground() {
		// Skipped during a call or while suppressed. Otherwise it flags a restart for
		// onStateChanged, disables push notifications, marks the expert as disconnected and syncs
		// channels.
		if (assistanceActive || inCallSuppressed) return;
		this.pendingAssistanceRestart = true;
		ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
		coreManager.disablePushNotifications();

		final Blocks.SimpleCompletion callback = new Blocks.SimpleCompletion(null, new ExpertCallbacks(this, 3));

		UserStatus.setExpertConnected(false);
		coreManager.syncChannels(true, false, callback);
	}

	@Override
	public final String getLogName() {
		return "ExpertActivity";
	}

	@Override
	public final void onErrorReceived(@NonNull final ServerConnectionManager manager,
	                                  @NonNull final ErrorInfo error) {

		final ExpertCoreManager coreMgr = (ExpertCoreManager) manager;
		// Moves the error handling onto the UI thread, passing along the received ErrorInfo.
		runOnUiThread(new ExpertActivityDataRunnable(this, error, 0));
	}
}
