/*
 * Two-way conversion: forward maps a T to an S, and reverse maps an S back to a T.
 */
package com.apptimize;

public interface BiConverter<S, T> {
    S forward(T t);

    Class<S> getSourceType();

    Class<? extends T> getTargetType();

    T reverse(S s);
}
