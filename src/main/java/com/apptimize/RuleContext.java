/*
 * Fills caller-owned collections as the walk visits nodes: each experiment reached is marked
 * enrolled and given a results entry, and each stored value reached under an enabled variant is
 * recorded with its experiment's id. The identityMapper and enabledFilter fields must be set
 * before the walk.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// Visitor of the rules walk: records each enrolled experiment (its results entry, kept from the
// previous results when there is one) and the named values of its variants.
class RuleContext extends NodeVisitor {
    private final Map<Long, StateEntry> previous;
    private final Map<Long, StateEntry> entries;
    private final Set<Long> enrolled;
    private final Map<String, StoredValue> values;
    private final Map<String, Long> valueExperiments;
    VariantIdentityMapper identityMapper;
    VariantEnabledFilter enabledFilter;

    RuleContext(Map<Long, StateEntry> previous, Map<Long, StateEntry> entries, Set<Long> enrolled, Map<String, StoredValue> values,
                Map<String, Long> valueExperiments, List<Identity> identities, AppAgent context) {
        this.previous = previous;
        this.entries = entries;
        this.enrolled = enrolled;
        this.values = values;
        this.valueExperiments = valueExperiments;
    }

    @Override
    public boolean visit(Experiment experiment) {
        long id = experiment.getId();
        enrolled.add(id);
        StateEntry entry = previous.get(id);
        // Reusing the previous entry keeps whatever it already held; a new StateEntry is made only
        // for an experiment absent from the previous results.
        entries.put(id, entry != null ? entry : new StateEntry(id, experiment.getName()));
        return true;
    }

    @Override
    public boolean visit(TargetedValue config) {
        Experiment experiment = identityMapper.getValue();
        if (experiment != null && config instanceof StoredValue && Boolean.TRUE.equals(enabledFilter.getValue())) {
            StoredValue value = (StoredValue) config;
            // The first value seen for a format key wins; a later experiment with the same key
            // replaces neither the value nor its experiment id.
            if (!values.containsKey(value.format())) {
                values.put(value.format(), value);
                valueExperiments.put(value.format(), experiment.getId());
            }
        }
        return true;
    }
}
