/*
 * Maps an integer variant to a newly built fragment. build() switches on the variant and
 * constructs a new instance on every call, so no fragment object is shared between calls. The
 * registries pass these factories to registerFragment: FragmentRegistry uses variant 0,
 * CustomerFragments 1 to 15 and ExpertFragments 16 to 24. Whatever build returns through that path
 * is cast to IndicatorFragment. Variants 0 to 23 each have their own case, and every other value
 * falls to the default branch.
 */
package app.chat;

import com.dorvano.client.layout.fragments.common.WelcomeFragment;
import com.dorvano.client.layout.fragments.customer.AssistanceFeedbackFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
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

/**
 * One class behind several callbacks. The variant picks the fragment that build makes.
 */
public final class ComponentFactory2 implements Optional.Builder {

    /**
     * Set once at construction and never changed. It alone decides which fragment build creates,
     * so two factories with the same variant produce the same fragment type.
     */
    public final int variant;

    /**
     * Stores the variant with no range check. An out-of-range value is accepted here and later
     * lands in build's default branch.
     */
    public ComponentFactory2(int variant) {
        this.variant = variant;
    }

    /**
     * Accepts a second argument and discards it, storing only the variant, so it behaves exactly
     * like the one-argument constructor.
     */
    public ComponentFactory2(int variant, Object unused) {
        this.variant = variant;
    }

    @Override
    public Object build() {
        // Each call constructs a new object. For example, variant 14 yields a new
        // CustomerChatRoomFragment, which matches the declared type of
        // CustomerFragments.callFragment.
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
                return new CustomerChatRoomFragment();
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
            // Reached for 24, which ExpertFragments uses for recoveryFragment. Also reached for
            // any negative or larger value, such as 99, because no case rejects them.
            default:
                return new ExpertSignInPasswordRecoveryFragment();
        }
    }
}
