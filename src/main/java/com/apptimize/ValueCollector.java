package com.apptimize;

// Walk filter: whether the bucket of the walk (KeyedFilter) falls in the range of the variant
// being walked.
class ValueCollector extends ReportMapper<Variant, Boolean> implements Qualifier {
    KeyedFilter keyedFilter;

    ValueCollector() {
        super(Variant.class, Boolean.TRUE);
    }

    @Override
    protected Boolean map(Variant variant) {
        return variant.contains(KeyedFilter.getCachedResult(keyedFilter));
    }

    @Override
    public Boolean isEnabled() {
        return getValue();
    }
}
