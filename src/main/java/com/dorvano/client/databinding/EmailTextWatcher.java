package com.dorvano.client.databinding;

import androidx.databinding.InverseBindingListener;

public final class EmailTextWatcher
  implements InverseBindingListener
{
  final ExpertSignInBinding2 binding;
  
  public EmailTextWatcher(ExpertSignInBinding2 binding) { this.binding = binding; }
  

  // Copies the text typed in the email field back into the binding
  public final void onChange()
  {
    // Passes the whole current text each time; an empty field passes an empty string.
    String text = binding.emailField.getText().toString();
    ExpertSignInBinding2 Binding = binding;
    
    String Email = Binding.email;
    Binding.setEmail(text);
  }
}
