/*
 * Base for the customer and expert registries. registerFragment wraps each factory in a callback
 * that builds the fragment through createAndNotify, which then passes it to the listener set with
 * setListener. The callback holds the registry only through a WeakReference, and the listener is
 * also kept in a WeakReference. As a result, neither the stored Optionals nor this class hold the
 * registry or the listener strongly. Subclass fields are initialized after these shared ones.
 */
package app.chat;

import com.dorvano.client.layout.fragments.common.AgreementFragment;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.common.WebViewFragment;
import com.dorvano.client.layout.fragments.common.WelcomeFragment;
import com.syvonia.jfkit.utilities.Optional;
import com.syvonia.jfkit.utilities.Utilities;

import app.screens.ScreenFactory;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds lazily created fragments and notifies the listener whenever one of them is created.
 */
public abstract class FragmentRegistry {

    /**
     * Builds first and notifies second. If the registry has been collected or no listener is set,
     * the fragment is still returned, just without a notification.
     */
    @NotNull
    public static IndicatorFragment createAndNotify(@NotNull Optional.Builder factory, @NotNull WeakReference<FragmentRegistry> weakThis) {
        // Every builder routed here must produce an IndicatorFragment. Any other result throws
        // ClassCastException before the listener is consulted.
        IndicatorFragment result = (IndicatorFragment) factory.build();
        FragmentRegistry thiz = weakThis.get();
        if (thiz != null) {
            CreationListener listener = (CreationListener) Utilities.p(thiz.listener);
            if (listener != null) {
                listener.onCreated(result);
            }
        }
        return result;
    }

    // The drawer's pages (ActivityActionConsumer): about, help, terms (the licence) and privacy.
    @NotNull
    public final Optional<WebViewFragment> alternateWebViewProvider = registerFragment(new ScreenFactory(22));
    @NotNull
    public final Optional<WebViewFragment> webViewProvider = registerFragment(new ScreenFactory(24));
    @NotNull
    public final Optional<WebViewFragment> workflowsProvider = registerFragment(new ScreenFactory(26));
    @NotNull
    public final Optional<AgreementFragment> alertFragment = registerFragment(new ScreenFactory(28));
    @NotNull
    public final Optional<SettingsFragment> settingsProvider = registerFragment(new ScreenFactory(29));
    @NotNull
    public final Optional<WelcomeFragment> defaultFragment = registerFragment(new ComponentFactory2(0));

    @NotNull
    public final Optional<CompanyAgreementFragment> agreementFragment = registerFragment(new ScreenFactory(23));
    @NotNull
    public final Optional<WebViewFragment> homeProvider = registerFragment(new ScreenFactory(27));
    /**
     * Like ExpertFragments.pictureFragment, this skips registerFragment, so creating it never
     * reaches createAndNotify or the listener.
     */
    @NotNull
    public final Optional<ImageViewerFragment> imageViewer = Optional.b(new ScreenFactory(25));

    /**
     * Null until setListener is first called. Fields registered during construction read it only
     * when their builder runs.
     */
    @Nullable
    private WeakReference<CreationListener> listener;

    @NotNull
    public final Optional registerFragment(@NotNull Optional.Builder builder) {
        // Capturing a weak reference rather than this keeps the returned Optional from holding the
        // registry strongly.
        WeakReference<FragmentRegistry> weakThis = new WeakReference<>(this);
        Optional.Builder creationCallback = () -> createAndNotify(builder, weakThis);
        return Optional.b(creationCallback);
    }

    /**
     * Can be called at any time. It affects only fragments built afterwards, because notification
     * happens at build time.
     */
    public final void setListener(@Nullable CreationListener creationListener) {
        listener = Utilities.r(creationListener);
    }
}
