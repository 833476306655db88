package app.chat;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorvano.client.layout.activities.WebExpertLauncherActivity;
import com.dorvano.client.layout.fragments.common.WelcomeFragment;
import com.dorvano.client.layout.fragments.customer.AssistanceFeedbackFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatFragment;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySharingFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailPasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailCheckFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailValidationFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.client.layout.fragments.expert.ChatRoomsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatPictureFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeHistoryFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeKeyboardFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSignInPasswordRecoveryFragment;
import com.syvonia.jfkit.utilities.Optional;

import ie.e_2;

import ih.z_2;

import java.util.ArrayList;
import java.util.List;

import jh.ErrorPresenter;

import oj.f0_2;
import oj.g0_2;

/**
 * One class behind several callbacks. The variant picks what build and launch do; apply_2 ignores
 * it.
 */
public final class ComponentFactory2 implements Optional.Builder, e_2 {

    public final int variant;

    public ComponentFactory2(int variant) {
        this.variant = variant;
    }

    /**
     * The second argument is never read; both constructors only store the variant.
     */
    public ComponentFactory2(int variant, Object unused) {
        this.variant = variant;
    }

    @Override
    public Object apply_2(Object value) {
        // The value must be an f0_2, or the cast throws ClassCastException.
        f0_2 sessionEvent = (f0_2) value;
        String encoded = g0_2.b_3.i(sessionEvent);
        dn.h_2.e(encoded, "SessionEvents.SESSION_EVENT_ENCODER.encode(value)");
        // The logged type is fixed text, the same for every event passed in.
        Log.d("EventGDTLogger", "Session Event Type: SESSION_START");
        byte[] bytes = encoded.getBytes(ln.a_2.a);
        dn.h_2.e(bytes, "this as java.lang.String).getBytes(charset)");
        return bytes;
    }

    @Override
    public Object build() {
        // Variants 0 to 23 each map to one fragment. Any other value, including 24 and negatives,
        // takes the default branch. ExpertFragments passes 24 to get the password recovery
        // fragment, so renumbering must keep that working.
        switch (this.variant) {
            case 0:
                return new WelcomeFragment();
            case 1:
                return new AssistanceFeedbackFragment();
            case 2:
                return new CustomerHomeFragment();
            case 3:
                return new CustomerIdentitySelectionFragment();
            case 4:
                return new CustomerIdentitySharingFragment();
            case 5:
                return new CustomerSignInEmailFragment();
            case 6:
                return new CustomerSignInEmailPasswordRecoveryFragment();
            case 7:
                return new CustomerSignInModeFragment();
            case 8:
                return new CustomerSignUpFragment();
            case 9:
                return new CustomerSignUpEmailCheckFragment();
            case 10:
                return new CustomerSignUpEmailValidationFragment();
            case 11:
                return new CustomerWebHomeFragment();
            case 12:
                return new CustomerAssistanceQueueFragment();
            case 13:
                return new CustomerQueueSelectionFragment();
            case 14:
                return new CustomerChatFragment();
            case 15:
                return new CustomerCompanySelectionFragment();
            case 16:
                return new ExpertChatPictureFragment();
            case 17:
                return new ExpertChatChannelsFragment();
            case 18:
                return new ExpertChatRoomFragment();
            case 19:
                return new ChatRoomsFragment();
            case 20:
                return new ExpertHomeFragment();
            case 21:
                return new ExpertHomeHistoryFragment();
            case 22:
                return new ExpertHomeKeyboardFragment();
            case 23:
                return new ExpertSignInFragment();
            default:
                return new ExpertSignInPasswordRecoveryFragment();
        }
    }

    /**
     * Only variant 27 opens the intent from connectionState.d; every other variant opens the web
     * view fallback activity. onLaunched runs only after startActivity returns, so it is skipped
     * if starting throws.
     */
    public void launch(WebExpertLauncherActivity context, z_2 connectionState, String str, ErrorPresenter onLaunched) {
        switch (this.variant) {
            case 27:
                Intent obj = (Intent) ((ba.j_2) connectionState.d).b().a;
                // A null package leaves the intent unrestricted, so the system chooses the
                // handler.
                if (str != null) {
                    obj.setPackage(str);
                }
                // The trusted web activity extra is added only on devices that report the
                // org.chromium.arc feature.
                if (context.getPackageManager().hasSystemFeature("org.chromium.arc")) {
                    obj.putExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", true);
                }
                obj.setData((Uri) connectionState.c);
                context.startActivity(obj, null);
                onLaunched.run();
                return;
            default:
                Uri url = (Uri) connectionState.c;
                oh.d_2 config = oh.d_2.a(context);
                int unused = oh.j_2.a;
                Intent intent = new Intent(context, oh.j_2.class);
                // The extra keys are full string names; the receiving activity must read exactly
                // these strings.
                intent.putExtra("com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.LAUNCH_URL", url);
                intent.putExtra("com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.KEY_STATUS_BAR_COLOR", context.getColor(config.a));
                intent.putExtra("com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.KEY_NAVIGATION_BAR_COLOR", context.getColor(config.c));
                // The origins are copied into an ArrayList because putStringArrayListExtra takes
                // one. A null list adds no extra at all.
                List list = config.k;
                if (list != null) {
                    intent.putStringArrayListExtra("com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.KEY_EXTRA_ORIGINS", new ArrayList<>(list));
                }
                context.startActivity(intent);
                onLaunched.run();
                return;
        }
    }
}
