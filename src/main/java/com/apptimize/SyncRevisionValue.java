package com.apptimize;

/** Keeps the revision of the last state that a {@link SyncManager} has had confirmed by the server. */
class SyncRevisionValue extends ValueCallback<Long> {
    private final SyncManager owner;

    SyncRevisionValue(SyncManager owner) {
        this.owner = owner;
    }

    @Override
    public String getKey() {
        return "syncRevision";
    }

    @Override
    public void setValue(Long value) {
        if (value != null) {
            synchronized (owner) {
                owner.revision = value;
            }
        }
    }

    @Override
    public boolean shouldRemove() {
        return false;
    }

    @Override
    public Object getValueToSerialize() {
        return owner.getRevision();
    }
}
