package com.apptimize;

class ItemIdentityMapper extends ReportMapper<ValueGroup, ValueGroup> {
    public ItemIdentityMapper() {
        super(ValueGroup.class, null);
    }

    @Override
    protected ValueGroup map(ValueGroup event) {
        return event;
    }
}
