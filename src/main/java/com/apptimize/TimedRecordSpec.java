package com.apptimize;

/** Builder of a {@link TimedJsonRecord}: a time and the experiment participation it belongs to. */
abstract class TimedRecordSpec<T extends TimedRecordSpec<T>> extends BaseBuilder<T, TimedJsonRecord> {
    long timestamp;
    RecordMeta recordMeta;

    TimedRecordSpec(Constants constants) {
        super(constants);
    }

    public T setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    public T setRecordMeta(RecordMeta recordMeta) {
        this.recordMeta = recordMeta;
        return self();
    }

    @Override
    public TimedJsonRecord build() {
        return new TimedJsonRecord(this);
    }
}
