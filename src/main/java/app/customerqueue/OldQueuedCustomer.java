/*
 * Holds display data copied from QueuedCustomer objects by convertAll and builds a display name
 * from two name parts, falling back to a third field when both parts are blank.
 */
package app.customerqueue;

import android.text.TextUtils;

import com.dorvano.data.QueuedCustomer;
import com.dorvano.roots.BaseLoggable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class OldQueuedCustomer extends BaseLoggable {
    private String firstName;
    private String lastName;
    private String contact;
    private Date createdAt;
    private String fallbackName;

    @Override
    public final String getLogTagPrefix() {
        return "OldQueuedCustomer";
    }

    /**
     * Trims both parts, treating null and whitespace-only text as empty, and joins the non-empty
     * parts with one space; e.g. " Ann " and "Lee" give "Ann Lee", " Ann " and null give "Ann",
     * and two blank parts return fallbackName.
     */
    public final String getFullName() {
        String first = this.firstName;
        String last = this.lastName;
        String fullName = null;
        String trimmedFirst;
        if (first != null) {
            trimmedFirst = first.trim();
        } else {
            trimmedFirst = null;
        }

        String trimmedLast = null;
        if (last != null) {
            trimmedLast = last.trim();
        }

        boolean firstEmpty = TextUtils.isEmpty(trimmedFirst);
        boolean lastEmpty = TextUtils.isEmpty(trimmedLast);
        if (!firstEmpty || !lastEmpty) {
            StringBuilder sb = new StringBuilder();
            if (!firstEmpty) {
                sb.append(trimmedFirst);
                // The separator is added only when a last part follows, so a lone first part has
                // no trailing space.
                if (!lastEmpty) {
                    sb.append(" ");
                }
            }

            if (!lastEmpty) {
                sb.append(trimmedLast);
            }

            fullName = sb.toString();
        }

        if (!TextUtils.isEmpty(fullName)) {
            return fullName;
        }

        return this.fallbackName;
    }

    public final String getContact() {
        return this.contact;
    }

    public final Date getCreatedAt() {
        return this.createdAt;
    }

    public final String getFallbackName() {
        return this.fallbackName;
    }

    /**
     * Returns null for a null list; otherwise it returns converted items in the same order with
     * null elements dropped, so the result can be shorter than the input.
     */
    public static ArrayList convertAll(List queuedCustomers) {
        if (queuedCustomers == null) {
            return null;
        } else {
            ArrayList oldQueuedCustomers = new ArrayList(queuedCustomers.size());
            Iterator iterator = queuedCustomers.iterator();

            while(iterator.hasNext()) {
                QueuedCustomer queuedCustomer = (QueuedCustomer)iterator.next();
                OldQueuedCustomer converted;
                if (queuedCustomer == null) {
                    converted = null;
                } else {
                    converted = new OldQueuedCustomer();
                    converted.firstName = null;
                    converted.lastName = null;
                    converted.contact = null;
                    converted.createdAt = null;
                    converted.fallbackName = "";
                    // The mapping goes by position, not by name: getEmail fills lastName and
                    // getTopic fills fallbackName, so getFullName joins name and email and falls
                    // back to the topic.
                    converted.firstName = queuedCustomer.getName();
                    converted.lastName = queuedCustomer.getEmail();
                    converted.contact = queuedCustomer.getPhone();
                    converted.createdAt = queuedCustomer.getQueuedAt();
                    converted.fallbackName = queuedCustomer.getTopic();
                }

                if (converted != null) {
                    oldQueuedCustomers.add(converted);
                }
            }

            return oldQueuedCustomers;
        }
    }
}
