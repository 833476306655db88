/*
 * Record whose recID goes to BaseRecord, with a mutable elapsed count that starts at 0.
 */
package app.timing;

import app.records.BaseRecord;

public final class TimedResult extends BaseRecord {
    public long elapsed;

    public TimedResult(int recID) {
        super(recID);
    }
}
