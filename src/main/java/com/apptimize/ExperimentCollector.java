/*
 * Adds each Experiment node the walk reaches to the given list, in visit order; returning true
 * lets the walk continue into that experiment's children.
 */
package com.apptimize;

import java.util.List;

class ExperimentCollector extends NodeVisitor {
    final List variants;
    final MetadataDocument event;

    ExperimentCollector(MetadataDocument event, List list) {
        this.event = event;
        this.variants = list;
    }

    @Override
    public boolean visit(Experiment experiment) {
        this.variants.add(experiment);
        return true;
    }
}
