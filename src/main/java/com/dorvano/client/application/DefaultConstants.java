/*
 * Concrete constants with no overrides, so restrictedMode stays false.
 */
package com.dorvano.client.application;

public final class DefaultConstants extends BaseConstants
{
}
