/*
 * Visits experiments and gathers their names into a HashSet, so a repeated name is kept once.
 * Whether a name is added depends on ruleFlags and flags, which must be assigned before any visit.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class DistinctKeyCollector extends NodeVisitor {
    final Set<String> keys;
    FilterFlags flags;

    RuleFlags ruleFlags;

    public DistinctKeyCollector() {
        this.keys = new HashSet();
    }

    @Override
    public boolean visit(Experiment experiment) {
        if (this.ruleFlags.hasOverride()) {
            if (!this.ruleFlags.getOverride()) {
                return true;
            }
            this.keys.add(experiment.getName());
            if (AttributeBase.mode == 0) {
                return true;
            }
        }
        if (!this.flags.isActive()) {
            this.keys.add(experiment.getName());
        }
        return true;
    }
}
