/*
 * An agreement tree with a fixed shape built from string resources: two top-level questions, the
 * first required, the second optional with two detail questions of which the first is required.
 * Answers move to and from JSON as boolean arrays matched to entries by position: "Summary" for
 * the top level and "Detail" for the second question's children.
 */
package agreement;

import com.dorvano.client.glasses.R;
import com.dorvano.roots.NetworkComponents;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceAgreement extends AgreementTree
{
	@Override
	public final String getLogTagPrefix()
	{
		return "ServiceAgreement";
	}
	private static ArrayList<AgreementEntry> buildPrivacyQuestions()
	{
		// Construction needs the application instance; requireNonNull throws if it has no network
		// components.
		BaseApplication roots = BaseApplication.getInstance();
		NetworkComponents delegate = roots.getNetworkComponents();
		ArrayList<AgreementEntry> entries = new ArrayList<>();
		ArrayList<AgreementEntry> subentries = new ArrayList<>();
		Objects.requireNonNull(delegate);
		subentries.add(new AgreementEntry(roots.getString(R.string.privacy_detail_question_1), true));
		subentries.add(new AgreementEntry(roots.getString(R.string.privacy_detail_question_2), false));

		entries.add(new AgreementEntry(roots.getString(R.string.privacy_question_1), true));
		entries.add(new AgreementEntry(roots.getString(R.string.privacy_question_2), subentries, false));
		return entries;
	}
	public ServiceAgreement() {
		super(buildPrivacyQuestions());
	}

	public static ServiceAgreement fromJson(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}

		// Starts from the default tree with nothing accepted.
		ServiceAgreement agreement = new ServiceAgreement();
		List<AgreementEntry> entries = agreement.entries;

		final String ID_DETAIL = "Detail";
		final String ID_SUMMARY = "Summary";

		agreement.applyAnswers(entries, JsonUtils.getArrayOrNull(ID_SUMMARY, json));
		// Index 1 is the second top-level question, the only one with children; this depends on
		// the order in buildPrivacyQuestions.
		agreement.applyAnswers(entries.get(1).children, JsonUtils.getArrayOrNull(ID_DETAIL, json));

		return agreement;
	}
	/**
	 * Answer i applies to entries.get(i); a missing array changes nothing, a shorter array leaves
	 * later entries untouched, and a longer one throws IndexOutOfBoundsException.
	 */
	public final void applyAnswers(List<AgreementEntry> entries, JSONArray answers)
	{
		if (answers == null) {
			return;
		}
		for (int i = 0; i < answers.length(); i++)
		{
			Boolean answer = JsonUtils.hasIndex(answers, i, false) ? Utilities.b(Boolean.class, answers.opt(i)) : null;
			// A position that fails the index check or gives null is treated as false, which
			// unaccepts that entry.
			if (answer == null)
			{
				answer = false;
			}

			if (answer)
			{
				accept(entries.get(i));
			}
			else
			{
				unaccept(entries.get(i));
			}
		}
	}
	/**
	 * Covers only the given level, in list order, so the result can be read back by applyAnswers.
	 */
	public final JSONArray toJsonArray(List<AgreementEntry> entries)
	{
		JSONArray array = new JSONArray();
		for (AgreementEntry entry : entries)
		{
			array.put(isAccepted(entry));
		}
		return array;
	}
}
