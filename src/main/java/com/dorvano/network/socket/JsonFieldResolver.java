/*
 * Wraps one JSON object and an int type code, which together choose what gets built from the JSON
 * or written to storage. build turns the JSON into a Company, a Customer2, or a list of either,
 * depending on type. matches hands the JSON to a PersistenceHelper method chosen by the same type.
 * a builds a ChatRoomMessageReceivedData from an AgreementData parsed with a given string. Both
 * fields are final and are set once in the constructor.
 */
package com.dorvano.network.socket;

import androidx.annotation.Nullable;

import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class JsonFieldResolver implements

        									Utilities.IfLetGetBlock,

        									com.dorvano.persistence.StorageCondition,

        									Lazy.Builder {
	
	
	
	public final JSONObject json;
	
	
	
	public final int type;
	
	
	
	public JsonFieldResolver(@Nullable final JSONObject json, final int type) {


		this.type = type;


		this.json = json;

	}
	
	
	
	@Override
	
	public Object a(final Object object) {


		// The expert's parser (ResponseParser) hands its company code here.
		final AgreementData data = AgreementData.fromExpertSocket((String) object, json);


		// A null AgreementData gives null rather than a message object.
		return ((data == null) ? null : new ChatRoomMessageReceivedData(data, null, false));

	}



	@Override

	public Object build() {


		// For types 2 to 5 the JSON must parse, and a null Company or Customer2 throws
		// NullPointerException. Types 12 to 15, and any type not listed, return an empty list when
		// parsing gives null, so the result is never a null list.
		switch (type) {

			case 2:

			case 3: {

				final Company company = Company.fromJson(json);

				Objects.requireNonNull(company);

				return company;

			}


			case 4:

			case 5: {

				final Customer2 customer = Customer2.fromJson(json);

				Objects.requireNonNull(customer);

				return customer;

			}


			case 12:

			case 13:

			case 14:

			case 15: {

				final List customers = Customer2.fromJsonList(json);

				return ((customers == null) ? Collections.EMPTY_LIST : customers);

			}

		}


		// Any type not matched above, for example 0 or 9, builds a Company list.
		final List companies = Company.listFromJson(json);

		return ((companies == null) ? Collections.EMPTY_LIST : companies);

	}
	
	
	
	@Override
	
	public boolean matches(final com.dorvano.persistence.Storage storage) {


		// Types 1 and 16 always return true, because the helper's result is not used. Types 8, 9,
		// 17 and 19 return the helper's result, and any other type sets the default company.
		switch (type) {

			case 9: {

				return PersistenceHelper.setDefaultExpert(storage, json);

			}


			case 16: {

				PersistenceHelper.addHistoryRecord(storage, json);


				return true;
			}


			case 19: {

				return PersistenceHelper.setAppSkinTheme(storage, json);

			}


			case 1: {

				PersistenceHelper.addExpertSessionCode(storage, json);


				return true;

			}


			case 8: {

				return PersistenceHelper.setServiceAgreement(storage, json);

			}


			case 17: {

				return PersistenceHelper.setAppSkinLocalizedStrings(storage, json);

			}

		}


		return PersistenceHelper.setDefaultCompany(storage, json);

	}

}
