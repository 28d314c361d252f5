package com.apptimize;

import java.util.List;

class VariantCollector2 extends NodeVisitor {
    final List variants;
    final Event2 event;

    VariantCollector2(Event2 event, List list) {
        this.event = event;
        this.variants = list;
    }

    @Override
    public boolean visit(Experiment experiment) {
        this.variants.add(experiment);
        return true;
    }
}
