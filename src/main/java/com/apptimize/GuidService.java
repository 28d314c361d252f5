package com.apptimize;

/** Registers this install's GUID for the app with the servers, once per setup. */
final class GuidService {
    static final String TAG = GuidService.class.getSimpleName();
    final String appKey;
    final ApiClient apiClient;

    GuidService(String appKey, ApiClient apiClient) {
        this.appKey = appKey;
        this.apiClient = apiClient;
    }

    void register(String guid) {
        if (guid != null) {
            TaskScheduler.submit(new GuidRegistrationTask(new GuidHolder(this, guid)));
        }
    }
}
