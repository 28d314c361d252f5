package com.apptimize;

class QueueEventTask extends BaseTask {
    private final EventUploader2 uploader;
    private final BaseBuilder<?, ?> event;
    private final DeliveryMode mode;

    QueueEventTask(EventUploader2 uploader, BaseBuilder<?, ?> event, DeliveryMode mode) {
        this.uploader = uploader;
        this.event = event;
        this.mode = mode;
    }

    @Override
    public void run() {
        uploader.processEvent(event, mode);
    }
}
