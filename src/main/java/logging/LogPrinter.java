/*
 * Writes lines to the Android log under a prefixed tag, optionally appending a throwable's stack
 * trace after the message.
 */
package logging;

import android.util.Log;

import util.StringFormatter;

public final class LogPrinter
{
	public static final LogPrinter INSTANCE = new LogPrinter();

	public final boolean isLoggable(int level)
	{
		// Only WARN and higher pass, so callers that check this drop debug, verbose and info.
		return Log.WARN <= level;
	}
	public static void println(int level, String tag, String msg)
	{
		tag = "unknown:" + tag;
		Log.println(level, tag, msg);
	}

	public static void printWithStack(int level, String tag, String msg, Throwable tr)
	{
		tag = StringFormatter.concat("unknown:", tag);

		// A null throwable yields the message followed by an empty line.
		String stackTrace = tr == null ? "" : Log.getStackTraceString(tr);
		StringBuilder sb = new StringBuilder();
		sb.append(msg);
		sb.append('\n');
		sb.append(stackTrace);

		Log.println(level, tag, sb.toString());
	}
}
