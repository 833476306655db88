/*
 * Stand-in for the Branch SDK's link content (see io/branch/referral/Branch.java): the resolved
 * link and its descriptive fields.
 */
package io.branch.indexing;

import io.branch.referral.util.ContentMetadata;

import java.util.ArrayList;

/**
 * Only the canonical URL is kept here; the other getters return fixed null, zero or false, unlike
 * Branch's, which return the object's own values.
 */
public class BranchUniversalObject {

    private final String canonicalUrl;
    private final ArrayList<String> keywords = new ArrayList<>();
    private final ContentMetadata metadata = new ContentMetadata();
    private final long creationTimestamp = System.currentTimeMillis();

    public BranchUniversalObject(String canonicalUrl) {
        this.canonicalUrl = canonicalUrl;
    }

    public String getCanonicalUrl() {
        return canonicalUrl;
    }

    public String getCanonicalIdentifier() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public ContentMetadata getContentMetadata() {
        return metadata;
    }

    public long getExpirationTime() {
        return 0;
    }

    public boolean isPublicallyIndexable() {
        return false;
    }

    public boolean isLocallyIndexable() {
        return false;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }
}
