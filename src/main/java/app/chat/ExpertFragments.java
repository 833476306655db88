/*
 * Registers the expert-side fragments on top of the shared FragmentRegistry ones, using
 * ComponentFactory2 variants 16 to 24. Most fields go through registerFragment, so the registry's
 * listener is told when they are built; pictureFragment is the exception.
 */
package app.chat;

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

import org.jetbrains.annotations.NotNull;

public final class ExpertFragments extends FragmentRegistry {

	/**
	 * Passed straight to Optional.b instead of registerFragment, so createAndNotify never runs for
	 * it. The listener is not told, and no IndicatorFragment cast is applied.
	 */
	@NotNull
	public final Optional<ExpertChatPictureFragment> pictureFragment = Optional.b(new ComponentFactory2(16));
    @NotNull
    public final Optional<ExpertChatChannelsFragment> dashboardFragment = registerFragment(new ComponentFactory2(17));
    @NotNull
    public final Optional<ExpertChatRoomFragment> chatRoomFragment = registerFragment(new ComponentFactory2(18));
    @NotNull
    public final Optional<ChatRoomsFragment> sessionFragment = registerFragment(new ComponentFactory2(19));
    @NotNull
    public final Optional<ExpertHomeFragment> profileFragment = registerFragment(new ComponentFactory2(20));
    @NotNull
    public final Optional<ExpertHomeHistoryFragment> historyFragment = registerFragment(new ComponentFactory2(21));
    /**
     * The session code keypad, pushed by the image of the expert home (ExpertAssistanceBinding).
     */
    @NotNull
    public final Optional<ExpertHomeKeyboardFragment> screenProvider = registerFragment(new ComponentFactory2(22));
    @NotNull
    public final Optional<ExpertSignInFragment> signInFragment = registerFragment(new ComponentFactory2(23));
    /**
     * Variant 24 has no case of its own in ComponentFactory2 and is served by its default branch.
     */
    @NotNull
    public final Optional<ExpertSignInPasswordRecoveryFragment> recoveryFragment = registerFragment(new ComponentFactory2(24));
}
