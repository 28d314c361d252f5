package com.apptimize;

/** Builder of a {@link c1}: the user id the events were sent for before a change. */
abstract class PreviousUserBuilder<T extends PreviousUserBuilder<T>> extends BaseBuilder<T, c1> {
    String userId;

    PreviousUserBuilder(Constants constants) {
        super(constants);
    }

    public T setUserId(String userId) {
        this.userId = userId;
        return self();
    }

    @Override
    public c1 build() {
        return new c1(this);
    }
}
