/*
 * Static logging helpers that test the shared printer's level before formatting, so a disabled
 * level never runs String.format, and then pass the text to LogPrinter. Overloads differ in how
 * the tag is chosen: given directly, taken from a class's simple name, or fixed to CacheLogTag's
 * simple name. With LogPrinter's threshold, only warn and error calls produce output.
 */
package logging;

import android.util.Log;

import java.util.Locale;

import cache.CacheLogTag;

public abstract class Logger2
{
	public static final LogPrinter printer = LogPrinter.INSTANCE;

	/**
	 * The single format argument comes first here, before tag and message.
	 */
	public static void debugFormat(Object arg, String tag, String msg)
	{
		if (printer.isLoggable(Log.DEBUG))
		{
			// A null locale means String.format applies no localization.
			String result = String.format((Locale) null, msg, arg);
			printer.println(Log.DEBUG, tag, result);
		}
	}

	public static void debugFormat(String tag, String msg, Object arg1, Object arg2) {
		if (printer.isLoggable(Log.DEBUG)) {
			String result = String.format((Locale) null, msg, arg1, arg2);
			printer.println(Log.DEBUG, tag, result);
		}
	}

	public static void debug(String tag, String msg)
	{
		if (printer.isLoggable(Log.DEBUG))
		{
			printer.println(Log.DEBUG, tag, msg);
		}
	}

	public static void error(String tag, String msg)
	{
		if (printer.isLoggable(Log.ERROR))
		{
			printer.println(Log.ERROR, tag, msg);
		}
	}

	/**
	 * Passing a null throwable still logs, with an empty trace line.
	 */
	public static void error(String tag, String msg, Throwable throwable)
	{
		if (printer.isLoggable(Log.ERROR))
		{
			printer.printWithStack(Log.ERROR, tag, msg, throwable);
		}
	}

	public static void error(Class queryClass, String msg, Throwable throwable)
	{
		if (printer.isLoggable(Log.ERROR))
		{
			// The tag is the class's simple name, which is empty for an anonymous class.
			final String tag = queryClass.getSimpleName();
			printer.printWithStack(Log.ERROR, tag, msg, throwable);
		}
	}

	public static void error(String msg, Class queryClass)
	{
		if (printer.isLoggable(Log.ERROR))
		{
			final String tag = queryClass.getSimpleName();
			printer.println(Log.ERROR, tag, msg);
		}
	}

	public static void errorFormat(String tag, String msg, Object... objects)
	{
		if (printer.isLoggable(Log.ERROR))
		{
			// With three arguments and objects already an array, this resolves to format(Locale,
			// String, Object...) with a null locale, so objects are spread as the format
			// arguments.
			String result = String.format(null, msg, objects);
			printer.println(Log.ERROR, tag, result);
		}
	}
	public static void errorFormat(String tag, Throwable throwable, String msg, Object... objects)
	{
		if (printer.isLoggable(Log.ERROR))
		{
			String result = String.format(null, msg, objects);
			printer.printWithStack(Log.ERROR, tag, result, throwable);
		}
	}

	public static void info(String tag, String msg)
	{
		if (printer.isLoggable(Log.INFO))
		{
			printer.println(Log.INFO, tag, msg);
		}
	}

	/**
	 * Formats msg with one argument and tags it with the class's simple name.
	 */
	public static void verbose(String msg, Object arg, Class queryClass)
	{
		if (printer.isLoggable(Log.VERBOSE))
		{
			final String tag = queryClass.getSimpleName();
			String result = String.format((Locale) null, msg, arg);
			printer.println(Log.VERBOSE, tag, result);
		}
	}

	/**
	 * The format receives showDetails first, then arg.
	 */
	public static void verboseFormat(Class queryClass, String msg, Integer showDetails, Object arg)
	{
		if (printer.isLoggable(Log.VERBOSE))
		{
			String result = String.format((Locale) null, msg, showDetails, arg);
			printer.println(Log.VERBOSE, queryClass.getSimpleName(), result);
		}
	}

	public static void verboseFormat(final Class queryClass, String msg, Integer showEndpoints, Object failedOnly, Object verbose)
	{
		if (printer.isLoggable(Log.VERBOSE))
		{
			String result = String.format((Locale) null, msg, showEndpoints, failedOnly, verbose);
			if (printer.isLoggable(Log.VERBOSE))
			{
				printer.println(Log.VERBOSE, queryClass.getSimpleName(), result);
			}
		}
	}


	/**
	 * The message is logged as is, tagged with the class's simple name.
	 */
	public static void warn(String msg, Class queryClass)
	{
		if (printer.isLoggable(Log.WARN))
		{
			final String tag = queryClass.getSimpleName();
			printer.println(Log.WARN, tag, msg);
		}
	}

	public static void warn(Exception e, String tag, String msg)
	{
		if (printer.isLoggable(Log.WARN))
		{
			printer.printWithStack(Log.WARN, tag, msg, e);
		}
	}

	public static void warn(String tag, String msg)
	{
		if (printer.isLoggable(Log.WARN))
		{
			printer.println(Log.WARN, tag, msg);
		}
	}

	/**
	 * The tag is always CacheLogTag's simple name, whoever calls this.
	 */
	public static void warnFormat(Exception e, String msg, Object... objects)
	{
		if (printer.isLoggable(Log.WARN))
		{
			String result = String.format(null, msg, objects);
			if (printer.isLoggable(Log.WARN))
			{
				printer.printWithStack(Log.WARN, CacheLogTag.class.getSimpleName(), result, e);
			}
		}
	}

	/**
	 * Same formatting as errorFormat, at WARN level.
	 */
	public static void warnFormat(String tag, String msg, Object... objects)
	{
		if (printer.isLoggable(Log.WARN))
		{
			String result = String.format(null, msg, objects);
			printer.println(Log.WARN, tag, result);
		}
	}

	public static void warnFormat(Class queryClass, String msg, Object... objects)
	{
		if (printer.isLoggable(Log.WARN))
		{
			final String tag = queryClass.getSimpleName();
			String result = String.format(null, msg, objects);
			printer.println(Log.WARN, tag, result);
		}
	}

	/**
	 * Behaves the same as errorFormat without a throwable.
	 */
	public static void errorFormat2(String tag, String msg, Object... objects)
	{
		if (printer.isLoggable(Log.ERROR))
		{
			String result = String.format(null, msg, objects);
			printer.println(Log.ERROR, tag, result);
		}
	}
}
