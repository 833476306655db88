/*
 * An agreement tree whose entries are supplied by the caller; it adds only its own log tag.
 */
package agreement;

import java.util.ArrayList;

public final class CompanyAgreement extends AgreementTree
{
	@Override
	public final String getLogTagPrefix()
	{
		return "CompanyAgreement";
	}

	private static final String KEY_STATUS = "status";
	private static final String KEY_PRIVACY_OPTIONS = "privacy_options";

	public CompanyAgreement(ArrayList<AgreementEntry> entries)
	{
		super(entries);
	}
}
