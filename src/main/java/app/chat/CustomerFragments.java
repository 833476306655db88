/*
 * Registers the customer-side fragments on top of the shared ones inherited from FragmentRegistry.
 * Each field holds the Optional that registerFragment returns for a ComponentFactory2 variant from
 * 1 to 15. Superclass field initializers run first, so the shared fragments are registered before
 * these. Every builder captures only a weak reference to this registry. getHomeFragment picks one
 * of two registered home fragments according to the link target setting.
 */
package app.chat;

import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.application.LinkTarget;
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
import com.syvonia.jfkit.utilities.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Lazily created customer fragments.
 */
public final class CustomerFragments extends FragmentRegistry {

	/**
	 * registerFragment returns a raw Optional, so the compiler does not check that the variant
	 * matches the field's generic type. Keep each number paired with the ComponentFactory2 case
	 * that builds that type.
	 */
	@NotNull
	public final Optional<AssistanceFeedbackFragment> backFragment = registerFragment(new ComponentFactory2(1));
	@NotNull
	public final Optional<CustomerAssistanceQueueFragment> aboutFragment = registerFragment(new ComponentFactory2(12));
	@NotNull
    public final Optional<CustomerQueueSelectionFragment> acceptFragment = registerFragment(new ComponentFactory2(13));
    @NotNull
    public final Optional<CustomerChatRoomFragment> callFragment = registerFragment(new ComponentFactory2(14));
    @NotNull
    public final Optional<CustomerCompanySelectionFragment> chatFragment = registerFragment(new ComponentFactory2(15));

    /**
     * homeFragment and website are the two candidates that getHomeFragment chooses between.
     */
    @NotNull
    public final Optional<CustomerHomeFragment> homeFragment =
            registerFragment(new ComponentFactory2(2));
    /**
     * Variants 3 to 10 follow the ComponentFactory2 cases in order, one field per case, from
     * CustomerIdentitySelectionFragment through CustomerSignUpEmailValidationFragment.
     */
    @NotNull
    public final Optional<CustomerIdentitySelectionFragment> identityLocation =
            registerFragment(new ComponentFactory2(3));
    @NotNull
    public final Optional<CustomerIdentitySharingFragment> identityProvider =
            registerFragment(new ComponentFactory2(4));
    @NotNull
    public final Optional<CustomerSignInEmailFragment> identitySignInEmail =
            registerFragment(new ComponentFactory2(5));
    @NotNull
    public final Optional<CustomerSignInEmailPasswordRecoveryFragment> identityPasswordRecovery =
            registerFragment(new ComponentFactory2(6));
    @NotNull
    public final Optional<CustomerSignInModeFragment> identitySignInMode =
            registerFragment(new ComponentFactory2(7));
    @NotNull
    public final Optional<CustomerSignUpFragment> identitySignUp =
            registerFragment(new ComponentFactory2(8));
    @NotNull
    public final Optional<CustomerSignUpEmailCheckFragment> identityEmailCheck
            = registerFragment(new ComponentFactory2(9));
    @NotNull
    public final Optional<CustomerSignUpEmailValidationFragment> identityEmailValidation =
            registerFragment(new ComponentFactory2(10));
    /**
     * Registered even when getHomeFragment returns homeFragment, so both home candidates exist as
     * Optionals in every instance.
     */
    @NotNull
    public final Optional<CustomerWebHomeFragment> website =
            registerFragment(new ComponentFactory2(11));

    /**
     * Returns the web home fragment when the default link target is the web one, otherwise the standard home fragment.
     */
    @NotNull
    public final Optional getHomeFragment() {
        ConstantsHolder.getConstants();
        // Compares the two LinkTarget values by identity. When they are the same object, website
        // is returned, otherwise homeFragment. Callers receive a raw Optional and must cast to the
        // fragment type of whichever field came back.
        if (LinkTarget.DEFAULT == LinkTarget.WEB) {
            return website;
        } else {
            return homeFragment;
        }
    }
}
