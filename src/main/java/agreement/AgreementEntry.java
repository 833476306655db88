/*
 * An immutable node of an agreement tree: a piece of HTML text parsed into styled text, a required
 * flag and a fixed list of child entries. Equality and hashing use those three fields, so
 * separately built entries with equal content act as the same key in sets and maps.
 */
package agreement;

import android.text.Html;
import android.text.Spanned;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AgreementEntry extends BaseLoggable
		implements Cloneable
{
	@Override
	public boolean equals(Object o)
	{
		AgreementEntry other = Utilities.b(AgreementEntry.class, o);
		if (other == null)
		{
			return false;
		}
		if (this == o)
		{
			return true;
		}

		if (required != other.required)
		{
			return false;
		}
		if (!Objects.equals(text, other.text))
		{
			return false;
		}
		if (!Objects.equals(children, other.children))
		{
			return false;
		}

		return true;
	}
	@Override
	public int hashCode()
	{
		int result = Boolean.valueOf(required).hashCode();
		// Summing the field hashes matches equals, which compares the same three fields, so equal
		// entries always hash alike.
		result += Objects.hashCode(children);
		result += Objects.hashCode(text);
		return result;
	}

	@Override
	public final String getLogTagPrefix()
	{
		return "Agreement.Entry";
	}

	public final List<AgreementEntry> children;
	public final boolean required;

	public final Spanned text;

	public AgreementEntry(String text, boolean required)
	{
		// Builds a leaf entry with no children.
		this(text, Collections.emptyList(), required);
	}

	public AgreementEntry(String text, List<AgreementEntry> children, boolean required)
	{
		this.required = required;

		// Copying first means later changes to the caller's list never reach this entry; a null
		// child throws NullPointerException here rather than later.
		List<AgreementEntry> newChildren = new ArrayList<AgreementEntry>(children.size());
		for (AgreementEntry child : children)
		{
			Objects.requireNonNull(child);
			newChildren.add(child);
		}
		this.children = Collections.unmodifiableList(newChildren);

		// Only the parsed text is kept; the raw HTML string is not stored.
		this.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
	}
}
