/*
 * Holds four strings and turns them into one filter expression of the form name = 'value', with
 * the parts joined by semicolons. companyCode is always written first. groupID, expertEmail and
 * externalID follow in that fixed order, each only when it is non-null.
 */
package com.dorvano.core.managers;

import app.dispatch.StringUtils;

import java.util.Locale;

public final class CustomerFilter {
    public CustomerFilter(String companyCode, String groupId, String expertEmail, String externalId) {
        this.companyCode = companyCode;
        this.externalId = externalId;
        this.groupId = groupId;
        this.expertEmail = expertEmail;
    }

    public final String getCompanyCode() {
        return companyCode;
    }

    public final String getExpertEmail() {
        return expertEmail;
    }

    public final String getExternalId() {
        return externalId;
    }

    public final String getGroupId() {
        return groupId;
    }

    /**
     * Example: companyCode X1, groupId null, expertEmail e1 and externalId null give companyCode =
     * 'X1'; expertEmail = 'e1'. Values are inserted verbatim between the single quotes.
     */
    public final String buildFilter() {
        StringBuilder stringBuilder = new StringBuilder(StringUtils.concat("companyCode = '", this.companyCode, "'"));
        if (this.groupId != null) {
            // Locale.US pins the formatting locale for every appended part.
            stringBuilder.append(String.format(Locale.US, "; groupID = '%s'", this.groupId));
        }

        if (this.expertEmail != null) {
            stringBuilder.append(String.format(Locale.US, "; expertEmail = '%s'", this.expertEmail));
        }

        if (this.externalId != null) {
            stringBuilder.append(String.format(Locale.US, "; externalID = '%s'", this.externalId));
        }

        return stringBuilder.toString();
    }

    private final String companyCode;
    private final String externalId;
    private final String groupId;
    private final String expertEmail;

}
