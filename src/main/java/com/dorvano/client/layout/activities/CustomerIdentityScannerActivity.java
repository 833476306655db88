/*
 * Scanner activity that reads a customer record from a QR code's raw text as JSON. getBarcodeKey
 * maps single-letter keys onto a new Customer2. It returns null, which rejects the barcode, when
 * the text does not parse to a JSON object. createResultIntent places the returned customer in the
 * result intent under EXTRA_CUSTOMER.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;

import com.dorvano.client.glasses.R;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.dorvano.data.Customer2;

import app.device.JsonUtils;

public class CustomerIdentityScannerActivity extends BarcodeScannerActivity
{
	public static final String EXTRA_CUSTOMER = "customer";

	@Override
	public final Object getBarcodeKey(final Barcode request)
	{
		final var customerJson = JsonUtils.parseObject(request.getRawValue());
		// Text that is not a JSON object rejects the scan.
		if (customerJson == null) return null;

		// Key "n" supplies the constructor argument, with the given default when absent. The other
		// keys set names, credentials and three boolean flags, each falling back to its default.
		final var customer = new Customer2(JsonUtils.optStringOrDefault(customerJson, "n", ""));
		customer.firstName = JsonUtils.getStringOrDefault(customerJson, "f", null);
		customer.guest = JsonUtils.optBooleanOrDefault("k", customerJson);
		customer.lastName = JsonUtils.getStringOrDefault(customerJson, "l", null);
		customer.password = JsonUtils.getStringOrDefault(customerJson, "p", null);
		customer.social = JsonUtils.optBooleanOrDefault("s", customerJson);
		customer.username = JsonUtils.getStringOrDefault(customerJson, "u", null);
		customer.validating = JsonUtils.optBooleanOrDefault("v", customerJson);

		return customer;
	}

	@Override
	public final void onScanComplete(final boolean requestResult)
	{
		if (requestResult)
			showSnackbarMessage("");
		else
			showSnackbarMessage(getString(R.string.barcode_scanner_text_qrcode_not_valid, getString(R.string.app_name)));
	}

	@Override
	public final Intent createResultIntent(final Object barcode)
	{
		// The cast assumes the object came from getBarcodeKey of this class.
		final var customer = (Customer2)barcode;
		final var resultIntent = new Intent();
		resultIntent.putExtra(EXTRA_CUSTOMER, customer);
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
		return "CustomerIdentityScannerActivity";
	}
}
