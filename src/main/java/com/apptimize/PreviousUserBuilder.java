package com.apptimize;

/** Builder of a {@link PreviousUser}: the user id the events were sent for before a change. */
abstract class PreviousUserBuilder<T extends PreviousUserBuilder<T>> extends BaseBuilder<T, PreviousUser> {
    String userId;

    PreviousUserBuilder(Constants constants) {
        super(constants);
    }

    public T setUserId(String userId) {
        this.userId = userId;
        return self();
    }

    @Override
    public PreviousUser build() {
        return new PreviousUser(this);
    }
}
