/*
 * Grants an event only if more than intervalMillis have passed since the last grant. When limit is
 * positive, count must also stay below floor(cost × limit), and count never resets.
 */
package app.packages;

import static java.lang.Math.floor;
import static java.lang.System.currentTimeMillis;

public final class RateLimiter {
    public final int intervalMillis;
    public final int limit;
    public long lastEventTime = 0;
    public int count = 0;

    public RateLimiter(int intervalMillis, int limit) {
        this.intervalMillis = intervalMillis;
        this.limit = limit;
    }

    public final boolean tryAcquire(float cost) {
        // With limit 10 and cost 0.5, floor gives 5, so at most five grants pass. A cost of 0 or
        // less, or a limit of 0 or less, skips this check.
        var withinBudget = limit > 0
                ? !(cost > 0 && !(floor(cost * limit) > count))
                : true;
        var intervalElapsed = currentTimeMillis() - lastEventTime > intervalMillis;
        var acquired = intervalElapsed && withinBudget;
        if (acquired) {
            count++;
            lastEventTime = currentTimeMillis();
        }
        return acquired;
    }
}
