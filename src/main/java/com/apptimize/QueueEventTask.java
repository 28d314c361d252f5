/*
 * Task that, when run, hands one event builder and its delivery mode to EventQueue.processEvent on
 * the running thread.
 */
package com.apptimize;

class QueueEventTask extends BaseTask {
    private final EventQueue uploader;
    private final BaseBuilder<?, ?> event;
    private final DeliveryMode mode;

    QueueEventTask(EventQueue uploader, BaseBuilder<?, ?> event, DeliveryMode mode) {
        this.uploader = uploader;
        this.event = event;
        this.mode = mode;
    }

    @Override
    public void run() {
        uploader.processEvent(event, mode);
    }
}
