package com.apptimize;

import java.util.List;

class VariantCollector extends NodeVisitor {
    final List variants;
    final Event2 event;

    VariantCollector(Event2 event, List variants) {
        this.event = event;
        this.variants = variants;
    }

    @Override
    public boolean visit(Experiment experiment) {
        variants.add(experiment);
        return true;
    }

    @Override
    public boolean visit(EventData2 eventData) {
        variants.add(eventData);
        return true;
    }
}
