package content;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * The content that an activity puts into its content container: a view, a list of views or a
 * layout to inflate (see com.dorvano.roots).
 */
public abstract class ContentPage {

    /**
     * Adds the content to the parent.
     */
    public abstract void apply(ViewGroup parent, LayoutInflater layoutInflater);
}
