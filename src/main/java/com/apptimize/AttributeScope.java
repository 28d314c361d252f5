package com.apptimize;

/** The scopes that AttributeStore keeps attributes under, each of one kind. */
public enum AttributeScope {
    a(AttributeKind.USER), c(AttributeKind.STORED), d(AttributeKind.DEVICE), e(AttributeKind.DEVICE),
    g(AttributeKind.USER), h(AttributeKind.USER), j(AttributeKind.USER), k(AttributeKind.USER);

    final AttributeKind kind;

    AttributeScope(AttributeKind kind) {
        this.kind = kind;
    }

    /** The kind of the attributes that the app sets now (those of the user scope). */
    static AttributeKind current() {
        return a.kind;
    }
}
