/*
 * A NodeVisitor that appends each visited Experiment and ValueGroup node, unchanged, to a
 * caller-owned list, returning true from both visits.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends NodeVisitor {
    final List variants;
    final MetadataDocument event;

    VariantCollector(MetadataDocument event, List variants) {
        this.event = event;
        this.variants = variants;
    }

    @Override
    public boolean visit(Experiment experiment) {
        variants.add(experiment);
        return true;
    }

    @Override
    public boolean visit(ValueGroup eventData) {
        variants.add(eventData);
        return true;
    }
}
