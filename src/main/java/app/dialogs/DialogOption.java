/*
 * Immutable value for one row of an options dialog: text, icon and an action, plus an enabled
 * flag; presentDialog reads the getters to build the row and rewraps the action of enabled
 * options. Equality and hashing cover all four fields.
 */
package app.dialogs;

import android.graphics.Bitmap;


import java.util.Objects;

public final class DialogOption {

    private final String text;
    private final Runnable action;
    private final Bitmap icon;
    private final boolean enabled;

    /**
     * The only constructor, so every instance has enabled set to true.
     */
    public DialogOption(final String text, final Bitmap icon, final Runnable action)
    {
        this.text = text;
        this.icon = icon;
        this.action = action;
        this.enabled = true;
    }

    @Override
    public final boolean equals(final Object o)
    {
        if (o instanceof DialogOption)
        {
            final DialogOption other = (DialogOption) o;
            return this.enabled == other.enabled &&
              Objects.equals(this.text, other.text) &&
              Objects.equals(this.icon, other.icon) &&
              Objects.equals(this.action, other.action);
        }
        else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        // Folds the fields in the order enabled, text, icon, action with factor 31; enabled true
        // and all fields null give 1231*31*31*31 = 36672721.
        int result = Boolean.hashCode(enabled) * 31;
        result = (Objects.hashCode(text) + result) * 31;
        result = (Objects.hashCode(icon) + result) * 31;
        return Objects.hashCode(action) + result;
    }

    @Override
    public final String toString()
    {
        final String text = DialogOption.this.text;
        final Bitmap icon = DialogOption.this.icon;
        final Runnable action = DialogOption.this.action;
        final Boolean enabled = DialogOption.this.enabled;
        final Object[] values = {text, icon, action, enabled};
        // The labels a, b, c and d stand for text, icon, action and enabled in that order: text
        // "Share" with the rest null and enabled gives DialogOption[a=Share, b=null, c=null,
        // d=true].
        final String[] names = "a;b;c;d".split(";");
        final StringBuilder builder = new StringBuilder();
        builder.append(DialogOption.class.getSimpleName());
        builder.append("[");

        for (int i = 0; i < names.length; i++)
        {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);

            if (i != (names.length - 1))
            {
                builder.append(", ");
            }
        }

        builder.append("]");
        return builder.toString();
    }

    public final Runnable getAction()
    {
        return action;
    }

    public final Bitmap getIcon()
    {
        return icon;
    }

    public final String getText()
    {
        return text;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }
}
