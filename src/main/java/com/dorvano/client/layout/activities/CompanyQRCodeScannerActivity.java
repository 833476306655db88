/*
 * Specialises BarcodeScannerActivity for QR codes that carry a URL naming a company and a QR code.
 * getBarcodeKey accepts only URL barcodes whose query has a non-empty company parameter ("c" or
 * "companycode") and a non-empty code parameter ("qr" or "qrcode"). It returns the parsed Uri, or
 * null to reject the barcode. createResultIntent later reads the same parameters from that Uri
 * into the result extras, and onScanComplete reports the outcome in a snackbar.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.client.glasses.R;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.Objects;

public class CompanyQRCodeScannerActivity extends BarcodeScannerActivity
{
	public static final String	EXTRA_COMPANY	= "company";
	public static final String	EXTRA_QRCODE	= "qrcode";


	@Override
	public final Object getBarcodeKey(final Barcode request)
	{
		if (request.getValueType() == Barcode.TYPE_URL)
		{
			Uri barcodeUri = null;
			final Barcode.UrlBookmark url = request.getUrl();
			if (url != null && url.getUrl() != null)
				barcodeUri = Uri.parse(url.getUrl());

			if (barcodeUri != null)
			{
				boolean hasCompany = false;
				// Parameter names are tried in order and the first non-empty one is enough. For
				// example, "?companycode=A&qr=B" passes both checks.
				final String[] companyParams = { "c", "companycode" };
				for (final String companyParam : companyParams)
				{
					final String title = barcodeUri.getQueryParameter(companyParam);
					if (!TextUtils.isEmpty(title))
					{
						hasCompany = true;
						break;
					}
				}
				// A URL missing either parameter, or having only empty values, yields null and the
				// barcode is not accepted.
				if (!hasCompany) return null;

				boolean hasQrcode = false;
				final String[] qrcodeParams = { "qr", "qrcode" };
				for (final String qrcodeParam : qrcodeParams)
				{
					final String title = barcodeUri.getQueryParameter(qrcodeParam);
					if (!TextUtils.isEmpty(title))
					{
						hasQrcode = true;
						break;
					}
				}
				if (!hasQrcode) return null;

				return barcodeUri;
			}
		}
		return null;
	}

	@Override
	public final void onScanComplete(final boolean requestResult)
	{
		if (requestResult)
		{
			showSnackbarMessage("");
		}
		else
		{
			// A failed scan shows the not-valid message, with the app name filled into the string.
			showSnackbarMessage(getString(R.string.barcode_scanner_text_qrcode_not_valid, getString(R.string.app_name)));
		}
	}

	@Override
	public final Intent createResultIntent(final Object barcode)
	{
		// The cast relies on getBarcodeKey having returned a Uri for this barcode.
		final var uri = (Uri)barcode;
		String company = null;
		final String[] companyParams = { "c", "companycode" };
		// The lookup order matches getBarcodeKey. When both "c" and "companycode" are present, the
		// value of "c" wins.
		for (final String companyParam : companyParams)
		{
			final String companyCode = uri.getQueryParameter(companyParam);
			if (!TextUtils.isEmpty(companyCode))
			{
				company = companyCode;
				break;
			}
		}
		// getBarcodeKey already required both parameters, so these checks only fail for a Uri that
		// did not pass through it.
		Objects.requireNonNull(company);

		String qrcode = null;
		final String[] qrcodeParams = { "qr", "qrcode" };
		for (final String qrcodeParam : qrcodeParams)
		{
			final String qrcodeCode = uri.getQueryParameter(qrcodeParam);
			if (!TextUtils.isEmpty(qrcodeCode))
			{
				qrcode = qrcodeCode;
				break;
			}
		}
		Objects.requireNonNull(qrcode);

		final Intent resultIntent = new Intent();
		resultIntent.putExtra(EXTRA_COMPANY, company);
		resultIntent.putExtra(EXTRA_QRCODE, qrcode);
		return resultIntent;
	}

	@Override
	public final void configureAnalyzer(final BarcodeScannerOptions.Builder optionsBuilder)
	{
		// Set the barcode formats accepted by the analyzer
		optionsBuilder.setBarcodeFormats(Barcode.FORMAT_QR_CODE);
	}

	@Override
	public final String getLogName()
	{
		return "CompanyQRCodeScannerActivity";
	}
}
