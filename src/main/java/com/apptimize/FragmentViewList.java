package com.apptimize;

import java.util.ArrayList;

/** The descriptors of a fragment that the visual tracker reports pending view events for. */
class FragmentViewList extends ArrayList<AttributeItem> {
    final ActivityViewTracker tracker;

    FragmentViewList(ActivityViewTracker tracker, AttributeItem entry) {
        this.tracker = tracker;
        add(entry);
    }
}
