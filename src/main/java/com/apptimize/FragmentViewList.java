package com.apptimize;

import java.util.ArrayList;

/** The descriptors of a fragment that the visual tracker reports pending view events for. */
class FragmentViewList extends ArrayList<AttributeItem> {
    FragmentViewList(ActivityViewTracker tracker, AttributeItem entry) {
        add(entry);
    }
}
