package com.apptimize;

class ItemIdentityMapper extends ReportMapper<EventData2, EventData2> {
    public ItemIdentityMapper() {
        super(EventData2.class, null);
    }

    @Override
    protected EventData2 map(EventData2 event) {
        return event;
    }
}
