package com.apptimize;

import java.util.List;
import java.util.Map;

// Visitor of the event-data walk: takes, for each group whose conditions hold, the first of its
// named values whose own conditions hold.
class GroupSource extends NodeVisitor {
    private final Map<String, StoredValue> values;
    ItemIdentityMapper identityMapper;
    EvalContextFilter evalFilter;

    GroupSource(Map<String, StoredValue> values, Map<String, Long> valueIds, List<Identity> identities, AppAgent context) {
        this.values = values;
    }

    @Override
    public boolean visit(ValueGroup eventData) {
        return !Boolean.FALSE.equals(evalFilter.getOverride());
    }

    @Override
    public boolean visit(TargetedValue config) {
        if (identityMapper.getValue() != null && config instanceof StoredValue && !Boolean.FALSE.equals(evalFilter.getOverride())) {
            StoredValue value = (StoredValue) config;
            if (!values.containsKey(value.format())) {
                values.put(value.format(), value);
            }
        }
        return true;
    }
}
