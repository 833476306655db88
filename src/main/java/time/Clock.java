package time;

import common.Keep;

import java.util.concurrent.TimeUnit;

/** a basic clock interface */
public interface Clock {

  /** return the current time in milliseconds, converted from {@link #nowNanos()} */
  @Keep
  default long now() {
    // TimeUnit conversion truncates toward zero, so the sub-millisecond part of nowNanos is
    // dropped.
    return TimeUnit.NANOSECONDS.toMillis(nowNanos());
  }

  /** return the current time in nanoseconds */
  @Keep
  long nowNanos();
}
