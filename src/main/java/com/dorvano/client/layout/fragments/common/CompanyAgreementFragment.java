/*
 * A subclass of AgreementFragment that only changes its log tag prefix and exposes two public
 * block fields for other code to set.
 */
package com.dorvano.client.layout.fragments.common;

import com.syvonia.jfkit.data.Blocks;

import agreement.CompanyAgreement;

public class CompanyAgreementFragment extends AgreementFragment
{
	public Blocks.SuccessBlock<CompanyAgreement> companyBlock;
	public Blocks.Block pendingBlock;

	@Override
	public final String getLogTagPrefix()
	{
		return "CompanyAgreementFragment";
	}
}
