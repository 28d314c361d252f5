package com.apptimize;

import java.util.ArrayList;

/** The descriptors of a shown object that the visual tracker reports pending view events for. */
class ObjectViewList extends ArrayList<AttributeItem> {
    ObjectViewList(ActivityViewTracker tracker, AttributeItem entry) {
        add(entry);
    }
}
