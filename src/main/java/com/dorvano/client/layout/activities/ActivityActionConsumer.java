/*
 * Turns a kind number, fixed when the consumer is built, into one UI action on the activity passed
 * to accept. Kinds 0 to 10 cast that object to CustomerActivity, and kind 11 and every other value
 * cast it to ExpertActivity, so the creator must pair each kind with the right activity type or
 * the cast fails. Most actions build a fragment from the activity's providers and push it onto the
 * activity's FragmentStackController. The others request the camera permission, start an
 * assistance or configuration flow, or finish the activity with a result.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.common.WebViewFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySharingFragment;
import com.dorvano.client.layout.fragments.customer.QueueRequestBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.data.Customer2;
import com.dorvano.data.ServerEnvironment;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;

import app.device.JsonUtils;
import app.consumers.ActivityConsumer;

public final class ActivityActionConsumer implements ActivityConsumer {
    /**
     * Chooses the branch in accept. It is final, so one instance always performs the same action.
     */
    public final int kind;

    public ActivityActionConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object o) {
        // Kinds 0 to 10 act on a CustomerActivity and 11 onward act on an ExpertActivity. The
        // default branch handles 16 and any other value, negative ones included.
        switch (this.kind) {
            case 0: {
                CustomerActivity activity = (CustomerActivity) o;
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Kinds 0 and 5 differ only in the CustomerUiAction code, 18 here and 17 there.
                // Both wrap that action in an ActionBlock and pass it to the camera permission
                // request, so what happens after the request is decided by PermissionsHelper and
                // ActionBlock.
                CustomerUiAction action = new CustomerUiAction(activity, 18);
                PermissionsHelper.requestPermission(activity,
                        "android.permission.CAMERA",
                        new ActionBlock(activity, action, 2));
                break;
            }

            // Passes false to showCompanyMenu.
            case 1:
                ((CustomerActivity) o).showCompanyMenu(false);
                break;

            case 2: {
                CustomerActivity launchExpertAssistance = (CustomerActivity) o;
                int unsetCode = CustomerActivity.UNSET_CODE;

                // Starts expert assistance with no argument and a false flag.
                launchExpertAssistance.launchExpertAssistance(null, false);
                break;
            }

            case 3: {
                CustomerActivity activity = (CustomerActivity) o;
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Fills the settings fragment from stored preferences before showing it. If a key
                // is missing, its default applies: ARCore on, media privacy allowed on,
                // see-through mode off. Case 12 repeats these steps for the expert side.
                SettingsFragment fragment =
                        (SettingsFragment) activity.getFragments().settingsProvider.get();
                int defaultState = PersistenceHelper.DEFAULT_STATE;

                fragment.setFirstOption(
                        StorageManager.getBoolean("arcore_enabled", true));
                fragment.setSecondOption(
                        StorageManager.getBoolean("settings.media_privacy_allowed", true));
                fragment.setThirdOption(
                        StorageManager.getBoolean("settings.seethrough_mode_enabled", false));
                android.net.Uri uri = ServerConnectionManager.getServerUri();
                fragment.setServerUri(uri);
                // The stored flavor name may be absent or unknown, and fromName then falls back to
                // PRODUCTION, so the fragment always gets an environment.
                String stored = StorageManager.getString("settings.web_expert_flavor");
                ServerEnvironment environment = ServerEnvironment.fromName(
                        stored, ServerEnvironment.PRODUCTION);
                fragment.setServerMode(environment);
                // Pushes without checking whether the settings fragment is already on the stack,
                // unlike the web view cases.
                activity.backStack.push(fragment);
                break;
            }

            case 4: {
                CustomerActivity presentIdentity = (CustomerActivity) o;
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Without a default customer nothing is pushed, and the action quietly does
                // nothing.
                Customer2 customer = PersistenceHelper.getDefaultCustomer();
                if (customer != null) {
                    CustomerIdentitySharingFragment fragment =
                            (CustomerIdentitySharingFragment) presentIdentity.getFragments()
                                    .identityProvider.get();
                    // The QR payload is the JSON form of a QueueRequestBlock of kind 3 built
                    // around the customer.
                    String json = JsonUtils.toJsonString(
                            JsonUtils.buildObject(new QueueRequestBlock(customer, 3)));
                    // If serialization gives null, the QR content becomes an empty string, so
                    // setQrContent never gets null.
                    if (json == null) {
                        json = "";
                    }
                    fragment.setQrContent(json);
                    presentIdentity.backStack.push(fragment);
                }
                break;
            }

            case 5: {
                CustomerActivity activity = (CustomerActivity) o;
                int unsetCode = CustomerActivity.UNSET_CODE;
                CustomerUiAction action = new CustomerUiAction(activity, 17);
                PermissionsHelper.requestPermission(activity,
                        "android.permission.CAMERA",
                        new ActionBlock(activity, action, 2));
                break;
            }

            case 6: {
                CustomerActivity activity = (CustomerActivity) o;
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Cases 6, 7, 13 and 14 share one pattern. The fragment is pushed only if the
                // stack lacks it, so repeated taps do not stack copies. reattachTop runs either
                // way, so an existing fragment is still refreshed.
                WebViewFragment transform = (WebViewFragment) activity.getFragments()
                        .webViewProvider.get();
                FragmentStackController backstack = activity.backStack;
                if (!backstack.containsFragment(transform)) {
                    backstack.push(transform);
                }
                backstack.reattachTop();
                break;
            }

            case 7: {
                CustomerActivity activity = (CustomerActivity) o;
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Same steps as case 6, but with the alternate web view provider.
                WebViewFragment transform = (WebViewFragment) activity.getFragments()
                        .alternateWebViewProvider.get();
                FragmentStackController backstack = activity.backStack;
                if (!backstack.containsFragment(transform)) {
                    backstack.push(transform);
                }
                backstack.reattachTop();
                break;
            }

            case 8: {
                CustomerActivity activity = (CustomerActivity) o;
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Cases 8, 9, 15 and the default push the home or workflows fragment with no
                // containment check, then reattach the top.
                FragmentStackController backstack = activity.backStack;
                backstack.push((androidx.fragment.app.Fragment) activity.getFragments()
                        .homeProvider.get());
                backstack.reattachTop();
                break;
            }

            case 9: {
                CustomerActivity activity = (CustomerActivity) o;
                int unsetCode = CustomerActivity.UNSET_CODE;
                FragmentStackController backstack = activity.backStack;
                backstack.push((androidx.fragment.app.Fragment) activity.getFragments()
                        .workflowsProvider.get());
                backstack.reattachTop();
                break;
            }

            case 10: {
                CustomerActivity fetchConfiguration = (CustomerActivity) o;
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Starts fetchConfiguration with null, false and null arguments.
                fetchConfiguration.fetchConfiguration(null, false, null);
                break;
            }

            case 11: {
                ExpertActivity finishWithResult = (ExpertActivity) o;
                int unsetState = ExpertActivity.UNSET_STATE;
                // -1 is Activity.RESULT_OK. The result must be set before finish() so the caller
                // receives it.
                finishWithResult.setResult(-1);
                finishWithResult.finish();
                break;
            }

            case 12: {
                ExpertActivity activity = (ExpertActivity) o;
                int unsetState = ExpertActivity.UNSET_STATE;
                // Same settings preparation as case 3, but the fragment comes from the expert
                // activity's tabs holder.
                SettingsFragment fragment =
                        (SettingsFragment) activity.getTabsHolder()
                                .settingsProvider.get();
                int defaultState = PersistenceHelper.DEFAULT_STATE;

                fragment.setFirstOption(
                        StorageManager.getBoolean("arcore_enabled", true));
                fragment.setSecondOption(
                        StorageManager.getBoolean("settings.media_privacy_allowed", true));
                fragment.setThirdOption(
                        StorageManager.getBoolean("settings.seethrough_mode_enabled", false));
                android.net.Uri uri = ServerConnectionManager.getServerUri();
                fragment.setServerUri(uri);
                String stored = StorageManager.getString("settings.web_expert_flavor");
                ServerEnvironment environment = ServerEnvironment.fromName(
                        stored, ServerEnvironment.PRODUCTION);
                fragment.setServerMode(environment);
                activity.backStack.push(fragment);
                break;
            }

            case 13: {
                ExpertActivity activity = (ExpertActivity) o;
                int unsetState = ExpertActivity.UNSET_STATE;
                // Expert counterpart of case 6, using the tabs holder's web view provider.
                WebViewFragment transform = (WebViewFragment) activity.getTabsHolder()
                        .webViewProvider.get();
                FragmentStackController backstack = activity.backStack;
                if (!backstack.containsFragment(transform)) {
                    backstack.push(transform);
                }
                backstack.reattachTop();
                break;
            }

            case 14: {
                ExpertActivity activity = (ExpertActivity) o;
                int unsetState = ExpertActivity.UNSET_STATE;
                // Expert counterpart of case 7, using the alternate web view provider.
                WebViewFragment transform = (WebViewFragment) activity.getTabsHolder()
                        .alternateWebViewProvider.get();
                FragmentStackController backstack = activity.backStack;
                if (!backstack.containsFragment(transform)) {
                    backstack.push(transform);
                }
                backstack.reattachTop();
                break;
            }

            case 15: {
                ExpertActivity activity = (ExpertActivity) o;
                int unsetState = ExpertActivity.UNSET_STATE;
                FragmentStackController backstack = activity.backStack;
                // Expert counterpart of case 8: pushes home unconditionally.
                backstack.push((androidx.fragment.app.Fragment) activity.getTabsHolder()
                        .homeProvider.get());
                backstack.reattachTop();
                break;
            }

            default: {
                ExpertActivity activity = (ExpertActivity) o;
                int unsetState = ExpertActivity.UNSET_STATE;
                FragmentStackController backstack = activity.backStack;
                // Reached for kind 16 and any kind not listed above. Pushes the workflows fragment
                // unconditionally.
                backstack.push((androidx.fragment.app.Fragment) activity.getTabsHolder()
                        .workflowsProvider.get());
                backstack.reattachTop();
            }
        }
    }
}
