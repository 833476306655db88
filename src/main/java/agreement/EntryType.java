/*
 * Kinds of privacy entry; PrivacyEntry makes PRIVACY entries required and MULTIMEDIA entries
 * optional.
 */
package agreement;

public enum EntryType
{
	MULTIMEDIA,
	PRIVACY,
}
