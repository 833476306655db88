/*
 * Fragment for entering a nine-digit session code, either on an on-screen keypad or by pasting it
 * from the clipboard. The code is shown in groups of three joined by hyphens and handed to the
 * host through submitCode. The button panel binding keeps the raw digits as its text. The nested
 * field binding keeps the hyphenated display as its password, plus a title that switches between
 * empty and filled wording. onCreateView inflates both bindings, prepareLayout binds the fragment
 * as view model and installs the long-click listener, and the options menu offers two activity
 * actions in a choice dialog.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.databinding.ButtonPanelBinding;
import com.dorvano.client.databinding.EditableFieldBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.LayoutTag;
import com.dorvano.client.layout.adapters.viewholders.chat.room.LongClickListener;
import com.dorvano.data.ErrorInfo2;
import com.dorvano.data.Customer2;
import com.syvonia.jfkit.data.Strings;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.chat.IndicatorFragment;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

/**
 * This fragment is used on Operator app to enter code.
 */
public class ExpertHomeKeyboardFragment extends IndicatorFragment implements LayoutTag
{
	/**
	 * Set in onCreateView. The keypad and paste paths use it without a null check, while
	 * submitCode checks it first.
	 */
	private ButtonPanelBinding binding = null;
	/**
	 * Taken from binding.headerBinding, so it is available only after onCreateView has run.
	 */
	private EditableFieldBinding keypadBinding = null;

	/**
	 * Pastes the code from clipboard on making a long click on the code input field.
	 * @param fragmentRef  reference
	 */
	public static void pasteCodeFromClipboard(WeakReference<ExpertHomeKeyboardFragment> fragmentRef)
	{
		ExpertHomeKeyboardFragment fragment=fragmentRef.get();
		if (fragment!=null)
		{
			ClipboardManager clipboardManager = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = clipboardManager.getPrimaryClip();
			if (clipData!=null)
			{
				// Only the first clip item is read.
				ClipData.Item item = clipData.getItemAt(0);
				if (item!=null)
				{
					CharSequence clipboardCode = item.getText();
					if (clipboardCode !=null)
					{
						int clipboardCodeLength=clipboardCode.length();
						// Only text of exactly nine characters is considered; anything else is
						// ignored without a message.
						if (clipboardCodeLength ==9)
						{
							String code= clipboardCode.toString();
							Set clipboardChars = Strings.b("0123456789");
							Set codeChars = Strings.b(code);

							// Acceptance depends on containsAll over the two sets built above; if
							// either set is null, the clip is rejected.
							if( (clipboardChars !=null) && (codeChars !=null)
									&& (clipboardChars.containsAll(codeChars)))
							{
								String pastedCode = clipboardCode.toString();
								// The display gets the formatted code while the binding text keeps
								// the raw digits, matching what the keypad path writes.
								fragment.keypadBinding.setPassword(pastedCode == null ? null : Customer2.formatCode(pastedCode));
								fragment.binding.setText(pastedCode);
								Toast.makeText(fragment.getActivity(), "Copied from the clipboard.", Toast.LENGTH_SHORT).show();
							}

						}
					}
				}
			}
		}
	}

	// region Fragment Lifecycle

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		binding = (ButtonPanelBinding) DataBindingUtil.inflate(inflater, R.layout.expert_home_keyboard_fragment, container, false);
		keypadBinding=binding.headerBinding;
		keypadBinding.setEmail( getResources().getString(R.string.operator_session_code_field_empty_title));
		final View mainView = binding.getRoot();
		View editText = keypadBinding.inputField;
		Object service = getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		InputMethodManager  inputMethodManager=(InputMethodManager)service;

		// The soft keyboard is hidden when the view is created, and digits come in through
		// onKeypadClicked. HIDE_IMPLICIT_ONLY leaves a keyboard the user opened explicitly.
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);
		return mainView;

	}

  @Override
	public final void setMenuVisibility(final boolean menuVisible)
	{
		// The argument is ignored, so the menu visibility is always set to false.
		super.setMenuVisibility(false);
	}

	@Override
	public final void prepareLayout(final View view, final Bundle savedInstanceState)
	{
		super.prepareLayout(view, savedInstanceState);
		binding.setViewModel(this);

		WeakReference<ExpertHomeKeyboardFragment> fragmentRef = new WeakReference<>(this);
		// The weak reference lets the listener reach the fragment without keeping it alive; mode 1
		// is passed to LongClickListener.
		this.keypadBinding.inputField.setOnLongClickListener(new LongClickListener(fragmentRef,1));
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		menuInflater.inflate(R.menu.operator_home, menu);
	}

	@Override
	public final String getLogTagPrefix()
	{
		return "ExpertHomeKeyboardFragment";
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		if (item.getItemId() == R.id.other_actions)
		{
			// Two ActivityActionBlock instances, in modes 0 and 1, back the two options, and the
			// cancel entry has no block.
			LabeledBlock pinAction = new LabeledBlock(getString(R.string.operator_customer_invitation_title), new ActivityActionBlock(this,0));
			LabeledBlock recentAction = new LabeledBlock(getString(R.string.operator_session_code_most_recent), new ActivityActionBlock(this,1));

			LabeledBlock chooseOptionAction = new LabeledBlock(getString(R.string.general_cancel), null);
			// Only the two actions go into the option list; the cancel entry is passed to the
			// dialog on its own.
			LabeledBlock [] options =  { pinAction, recentAction };

			List<LabeledBlock> optionList =  Arrays.asList(options);
			DialogManager.enqueueChoiceDialog(null, chooseOptionAction, optionList);
			return true;
		}
		return false;
	}

	// endregion

	/**
	 * Handles the keypad button clicks
	 *
	 * @param sender reference
	 */
	public final void onKeypadClicked(View sender)
	{
		// Works on the raw digits stored as the binding text. A null or empty code takes the
		// pressed key's text as its first digit.
		String code = binding.getText();
		String hyphenatedCode = null;

		if(sender instanceof Button && "numericKey".equals(sender.getTag().toString()))
		{
			// Add the numeric value to the pincode
			String keyText = ((Button)sender).getText().toString();
			if(code == null || code.isEmpty())
			{
				code=((Button) sender).getText().toString();
			}
			else if (code.length() < 9)
			{
				code += keyText;
			}
		}
		else if(sender instanceof ImageView && "deleteKey".equals(sender.getTag().toString()))
		{
			// Delete the last digit of the pincode
			if(code != null && code.isEmpty() == false)
			{
				code = code.substring(0, code.length() - 1);
			}
		}

		// Any other sender leaves the code unchanged but still refreshes the display and title.
		binding.setText(code);

		// The regex puts a hyphen after every full group of three characters. Example: 1234567
		// becomes 123-456-7, and 123456 becomes 123-456- until another digit follows.
		if(code!=null)
			hyphenatedCode=code.replaceAll("(.{3})", "$1-");


		// Remove the hyphen after the last set of three digits
		if(code!=null && code.length() == 9)
		{
			// At nine digits the pattern leaves a trailing hyphen, as in 123-456-789-, and this
			// cuts it to 123-456-789. Shorter codes whose length is a multiple of three keep their
			// trailing hyphen.
			hyphenatedCode = hyphenatedCode.substring(0, hyphenatedCode.length() - 1);
		}

		// The title switches between the empty-field and filled-field strings depending on whether
		// any digit is entered.
		if(code ==null || code.isEmpty())
		{
			keypadBinding.setEmail( getResources().getString(R.string.operator_session_code_field_empty_title));
		}

		if(code!=null && !code.isEmpty())
		{
			keypadBinding.setEmail(getResources().getString(R.string.operator_session_code_field_title));

		}
		keypadBinding.setPassword(hyphenatedCode);
	}

	/**
	 * Passes the entered code to the listener.
	 */
	public final void submitCode()
	{
		final LayoutCallbacks fragmentListener = getCustomerHost();
		// Without a host nothing is submitted.
		if (fragmentListener == null)
		{
			return;
		}

		final ErrorInfo2 errorInfo = new ErrorInfo2();
        String code;
        // A null binding still sends the ErrorInfo2, just without a code set.
        if (binding!=null)
        {
            code =binding.getText();
            errorInfo.setCode(code);
        }

		fragmentListener.onResult(errorInfo);
	}
}
