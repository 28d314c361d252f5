package com.apptimize;

import org.json.JSONException;

/** How a stored value of one type is read back from its stored text. */
interface TypedKey<T> {
    T parse(String text) throws JSONException;
}
