/*
 * A leaf agreement entry that also carries an identifier and a type, where the type alone decides
 * whether it is required. Equality adds identifier and type to the base comparison, so two entries
 * with equal text but different identifiers are distinct.
 */
package agreement;

import com.syvonia.jfkit.utilities.Utilities;

import java.util.Collections;
import java.util.Objects;

public final class PrivacyEntry extends AgreementEntry
{
	@Override
	public final boolean equals(Object o)
	{
		PrivacyEntry other = Utilities.b(PrivacyEntry.class, o);
		if (other == null)
		{
			return false;
		}
		if (this == o)
		{
			return true;
		}

		if (type != other.type)
		{
			return false;
		}
		if (!Objects.equals(identifier, other.identifier))
		{
			return false;
		}

		// The base comparison then checks required, text and children.
		return super.equals(o);
	}
	@Override
	public final int hashCode()
	{
		// Adds identifier and type to the base sum, keeping hashes equal for equal entries.
		int result = super.hashCode();
		result += Objects.hashCode(identifier);
		result += Objects.hashCode(type);
		return result;
	}

	private static final String KEY_ID = "id";
	private static final String KEY_TEXT = "text";
	private static final String KEY_TYPE = "type";

	private static final String KEY_MEDIA = "media";
	private static final String KEY_PRIVACY = "privacy";

	public final String identifier;
	public final EntryType type;

	public PrivacyEntry(String identifier, String text, EntryType type)
	{
		// Required is derived: PRIVACY gives true, MULTIMEDIA gives false; the entry never has
		// children.
		super(text, Collections.emptyList(), type == EntryType.PRIVACY);
		this.identifier = identifier;
		this.type = type;
	}
}
