/*
 * Binds a history row's formatted code and name from an ErrorInfo2 and makes the code text
 * clickable with a type 0 DispatchingClickListener carrying that ErrorInfo2.
 */
package com.dorvano.client.layout.adapters;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.SessionNameBinding;
import com.dorvano.data.Customer2;
import com.dorvano.data.ErrorInfo2;

public final class ExpertRowHolder extends RecyclerView.ViewHolder
{
    private final SessionNameBinding binding;
    final ExpertHistoryAdapter           owner;
    public ExpertRowHolder (final ExpertHistoryAdapter outer, final SessionNameBinding binding)
    {
        super(binding.getRoot());
        owner = outer;
        this.binding = binding;
    }

    public final void bind (final ErrorInfo2 errorInfo)
    {
        // Only a raw code of exactly 9 characters is shown; a null or other-length code, or a
        // formatted result that is empty or contains the text null, returns before any view is
        // touched, so a recycled holder keeps its earlier text and listener.
        if (errorInfo.getCode() == null || errorInfo.getCode().length() != 9)
            return;

        final String formattedCode = errorInfo.getCode();
        final String customerCode = formattedCode != null ?Customer2.formatCode(formattedCode) : null;

        if (TextUtils.isEmpty(customerCode) || customerCode.contains("null"))
            return;

        if (!TextUtils.isEmpty(customerCode))
            binding.codeText.setText(customerCode);

        // The name is set only when non-empty and different from the raw code; otherwise nameText
        // keeps what it showed.
        if (!TextUtils.isEmpty(errorInfo.getDisplayName()) && !errorInfo.getDisplayName().equals(errorInfo.getCode()))
            binding.nameText.setText(errorInfo.getDisplayName());

        // Applies the binding's pending changes now instead of at the next frame.
        binding.executePendingBindings();

        synchronized (binding) {}
        final View.OnClickListener codeAction = new DispatchingClickListener(this, 0, errorInfo);
        binding.codeText.setOnClickListener(codeAction);
    }
}
