package com.apptimize;

import java.util.ArrayList;

/** The descriptors of an activity that the visual tracker reports pending view events for. */
class ActivityViewList extends ArrayList<AttributeItem> {
    ActivityViewList(ActivityViewTracker tracker, AttributeItem entry) {
        add(entry);
    }
}
