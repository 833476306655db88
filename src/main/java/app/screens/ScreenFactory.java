/*
 * Builds a new screen fragment on each build() call, chosen by the integer fixed at construction.
 * The choices are web pages whose URL combines the client base with the device locale, HTML pages
 * read from bundled raw resources, agreement and image-viewer screens, and settings as the
 * fallback.
 */
package app.screens;

import androidx.fragment.app.Fragment;

import app.chat.ImageViewerFragment;
import app.device.ResourceCache;

import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.common.AgreementFragment;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.common.HtmlContent;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.common.UrlContent;
import com.dorvano.client.layout.fragments.common.WebViewFragment;
import com.dorvano.network.utilities.ApiEndpoints;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.utilities.Optional;

import java.util.Locale;
import java.util.Objects;

import text.StringFormatter;

public final class ScreenFactory implements Optional.Builder {
    // Selects which object build() and get() create.
    public final int id;

    /**
     * Any int is accepted; an id outside 22 to 28 yields the settings screen.
     */
    public ScreenFactory(int i) {
        this.id = i;
    }

    @Override // com.syvonia.jfkit.utilities.Optional.Builder
    public Object build() {
        Fragment fragment;
        switch (this.id) {
            case 22:
                // getClass() on the result throws NullPointerException if getConstants() returns
                // null, so the URL is never built without constants.
                ConstantsHolder.getConstants().getClass();
                // The second path segment joins the locale parts; for an English US locale it is
                // "about/en/US", and a locale with no country gives "about/en/".
                String builtUrl = ApiEndpoints.buildUrl(ApiEndpoints.CLIENT_URL, new String[] {"fecli", StringFormatter.concat("about/", Locale.getDefault().getLanguage(), "/", Locale.getDefault().getCountry())}).toString();
                return WebViewFragment.newInstance(new UrlContent(builtUrl), true, 0);
            case 23:
                return new CompanyAgreementFragment();
            case 24:
                ConstantsHolder.getConstants().getClass();
                // Same URL scheme as the about page but with a "help/" prefix, for example
                // "help/de/DE" for a German locale.
                String builtUrl2 = ApiEndpoints.buildUrl(ApiEndpoints.CLIENT_URL, new String[] {"fecli", StringFormatter.concat("help/", Locale.getDefault().getLanguage(), "/", Locale.getDefault().getCountry())}).toString();
                return WebViewFragment.newInstance(new UrlContent(builtUrl2), true, -1);
            case 25:
                fragment = new ImageViewerFragment();
                // The image viewer adds no items to the options menu.
                fragment.setHasOptionsMenu(false);
                return fragment;
            case 26:
                String readRawText = ResourceCache.readRawText(BaseApplication.getAppContext(), R.raw.license);
                // Fails fast if the license resource could not be read, rather than handing null
                // to HtmlContent.
                Objects.requireNonNull(readRawText);
                return WebViewFragment.newInstance(new HtmlContent(readRawText), false, -1);
            case 27:
                String readRawText2 = ResourceCache.readRawText(BaseApplication.getAppContext(), R.raw.privacy);
                // Same null guard as for the license text.
                Objects.requireNonNull(readRawText2);
                return WebViewFragment.newInstance(new HtmlContent(readRawText2), false, -1);
            case 28:
                return new AgreementFragment();
            // Reached for every id not listed above, including negative values.
            default:
                return new SettingsFragment();
        }
    }

    // The React Native view managers and view-tag lookup that the shrinker had merged into this
    // class are React Native code, which React Native runs itself.
}
