package com.apptimize;

/** Builder of a {@link KeyedJsonRecord}: the user id the events are now sent for. */
abstract class KeyedRecordSpec<T extends KeyedRecordSpec<T>> extends BaseBuilder<T, KeyedJsonRecord> {
    String key;

    KeyedRecordSpec(Constants constants) {
        super(constants);
    }

    public T setUserId(String userId) {
        this.key = userId;
        return self();
    }

    @Override
    public KeyedJsonRecord build() {
        return new KeyedJsonRecord(this);
    }
}
