package time;

import common.Keep;

/** A clock interface that extends {@link Clock}. */
public interface MonotonicClock extends Clock {

  /** Return the current time in nanoseconds */
  @Keep
  @Override
  long nowNanos();
}
