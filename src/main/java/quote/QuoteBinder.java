package quote;

import android.text.TextUtils;
import android.view.View;

import com.dorvano.client.databinding.ImageAuthorBaseBinding;

/**
 * Fills the quote preview of a message row: the quoted author with its time as title, the
 * quoted text below. All null values clear it.
 */
public final class QuoteBinder {

    private QuoteBinder() {
    }

    public static void bind(ImageAuthorBaseBinding binding, String title, String subtitle, String text) {
        String heading = TextUtils.isEmpty(subtitle) ? title : (title == null ? subtitle : title + " " + subtitle);
        binding.titleView.setText(heading);
        binding.subtitleView.setText(text);
        binding.iconView.setVisibility(View.GONE);
    }
}
