/*
 * One-argument function whose behaviour is fixed by kind: kind 0 is the view predicate that
 * CameraController.findMatchingView calls, and any other kind writes the stored text into a React
 * map under subtitleTracks.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;

import kotlin.jvm.functions.Function1;

import lang.UnitValue;
import runtime.Preconditions;
import text.TextMatcher;

public final class TextMatchFilter implements Function1 {
    public final int kind;
    public final String text;

    public TextMatchFilter(String str, int kind) {
        this.kind = kind;
        this.text = str;
    }

    // Kind 0 tests a view for visible, clickable matching text; any other kind fills a dispatched event map.
    @Override
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 0:
                View view = (View) argument;
                Preconditions.checkNotNullParameter(view, "v");
                // Views that are not TextViews fall through with this false.
                boolean matched = false;
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // Hidden or non-clickable text views are rejected even when their text would
                    // match.
                    if (textView.isShown() && textView.isClickable()) {
                        CharSequence content = textView.getText();
                        if (content != null) {
                            String contentString = content.toString();
                            if (contentString != null) {
                                // View text is passed first and the stored text second; the
                                // matching rule itself lives in TextMatcher.
                                matched = TextMatcher.matches(contentString, this.text);
                            } else {
                                return Boolean.FALSE;
                            }
                        } else {
                            return Boolean.FALSE;
                        }
                    } else {
                        return Boolean.FALSE;
                    }
                }
                return Boolean.valueOf(matched);
            default:
                WritableMap writableMap = (WritableMap) argument;
                Preconditions.checkNotNullParameter(writableMap, "$this$dispatch");
                writableMap.putString("subtitleTracks", this.text);
                // The map itself is the output; returning the Unit instance satisfies the
                // Function1 contract.
                return UnitValue.INSTANCE;
        }
    }
}
