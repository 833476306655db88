/*
 * Empty class; bindAgreementText gives one instance to every SafeUrlSpan it creates.
 */
package com.dorvano.client.layout.fragments.common;

public final class LinkTarget { }
