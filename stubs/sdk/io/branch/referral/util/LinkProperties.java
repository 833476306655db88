/*
 * Stand-in for the Branch SDK's link properties (see io/branch/referral/Branch.java).
 */
package io.branch.referral.util;

public class LinkProperties {
}
