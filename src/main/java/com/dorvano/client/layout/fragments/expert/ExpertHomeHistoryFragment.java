/*
 * Builds an expert's history list from stored session codes. onCreateView inflates a data-bound
 * layout, sets two header strings and disables the header's input field. It then reads the
 * session-code JSON array from StorageManager and turns each valid entry into an ErrorInfo2 row
 * for ExpertHistoryAdapter. The list is built once for each view creation, and navigation is kept
 * hidden whatever state is requested.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.EditableFieldBinding;
import com.dorvano.client.databinding.ListBaseBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.adapters.ExpertHistoryAdapter;
import com.dorvano.data.ErrorInfo2;
import com.dorvano.data.SessionCode;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;

import app.device.IsoDateConverter;
import app.device.JsonUtils;
import app.chat.IndicatorFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertHomeHistoryFragment extends IndicatorFragment implements ExpertTag
{
	private ListBaseBinding binding = null;
	private EditableFieldBinding toolbarBinding = null;
	private ExpertHistoryAdapter historyAdapter;

	private RecyclerView historyList;
	private final RecyclerView topicList = null;

	@Override
	public final String getLogTagPrefix() { return "ExpertHomeHistoryFragment"; }

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		binding = DataBindingUtil.inflate(inflater, R.layout.expert_home_history_fragment, container, false);
		toolbarBinding = binding.headerBinding;
		toolbarBinding.setEmail(getResources().getString(R.string.operator_session_code_field_empty_title));
		toolbarBinding.setPassword(getResources().getString(R.string.operator_session_code_list_field_title));
		binding.headerBinding.inputField.setEnabled(false);

		historyList = binding.recyclerView;
		View prefRoot = binding.getRoot();

		ArrayList<ErrorInfo2> listCode = new ArrayList<>();

		int defaultState = PersistenceHelper.DEFAULT_STATE;
		JSONArray jsonArray = StorageManager.getSessionCodes();

		List<SessionCode> sessionCodes = null;
		if (jsonArray != null)
		{
			// An entry is dropped when it is not an object, has no "customer_code", or has a
			// "date" that is missing or fails ISO 8601 parsing. "text" may be absent, in which
			// case the code is kept with a null topic.
			final int n = jsonArray.length();
			List<SessionCode> sessionCodeList = new ArrayList<>(n);

			for (int index = 0; index < n; index++)
			{
				JSONObject code = JsonUtils.optObject(jsonArray, index);
				SessionCode sessionCode = null;

				if (code != null)
				{
					String customerCode = JsonUtils.optString(code, "customer_code", null);
					if (customerCode != null)
					{
						Date date = IsoDateConverter.parseIso8601(JsonUtils.optString(code, "date", null));
						if (date != null)
						{
							String channelTopic = JsonUtils.optString(code, "text", null);
							sessionCode = new SessionCode(customerCode, date, channelTopic);
						}
					}
				}
				if (sessionCode != null)
				{
					sessionCodeList.add(sessionCode);
				}
			}
			sessionCodes = sessionCodeList;
		}

		// A missing array gives an empty list, so the adapter always gets a list and the view
		// shows no rows.
		if (sessionCodes == null)
		{
			sessionCodes = Collections.emptyList();
		}

		for (SessionCode sessionCode : sessionCodes)
		{
			ErrorInfo2 errorInfo2 = new ErrorInfo2();
			// Only the code and the text reach the row, and the date serves just to decide whether
			// an entry is valid.
			errorInfo2.setCode(sessionCode.customerCode);
			errorInfo2.setDisplayName(sessionCode.text);

			listCode.add(errorInfo2);
		}
		historyAdapter = new ExpertHistoryAdapter(listCode, this);
		historyList.setAdapter(historyAdapter);

		return prefRoot;
	}

	/**
	 * The requested state is ignored and false is always passed on, so navigation stays hidden for
	 * this fragment.
	 */
	@Override
	public final void setNavigationVisible(final boolean state)
	{
		super.setNavigationVisible(false);
	}
}
