/*
 * A JSONObject filled at construction from a View's getScrollX and then getScrollY values, which
 * also keeps the view and its ViewNodeImpl parent.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollStateJson extends JSONObject {
    final View view;
    final ViewNodeImpl parent;

    ScrollStateJson(ViewNodeImpl serializer, View view) throws JSONException {
        this.parent = serializer;
        this.view = view;
        put("", view.getScrollX());
        put("", view.getScrollY());
    }
}
