package com.apptimize;

/** A value computed on demand; the facade's tasks provide what a call returns. */
abstract class Provider<T> {
    public abstract T provide();
}
