package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/** What a view node asks of its parent (a node or a tracker): the state, the path of descriptors, the JSON. */
interface DataSource {
    ViewState getState();

    List<AttributeItem> getViewPath();

    JSONObject toJson();
}
