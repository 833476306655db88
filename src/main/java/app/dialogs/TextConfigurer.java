/*
 * Called on each input field after setSingleLine, before it joins the layout.
 */
package app.dialogs;

import android.widget.EditText;

public interface TextConfigurer
{
    void configure(EditText editText);
}
