package com.apptimize;

class ResetSessionTask extends BaseTask {
    final EventUploader2 uploader;

    ResetSessionTask(final EventUploader2 uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.loadState();
        uploader.resetSession();
    }
}
