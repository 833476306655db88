/*
 * Returns a new Object for any key; ImageStore uses it to create per-domain locks.
 */
package com.dorvano.persistence;

import java.util.function.Function;

public final class NewObjectFunction implements Function<String, Object>
{
	@Override
	public Object apply(final String ignored)
	{
		return new Object();
	}
}
