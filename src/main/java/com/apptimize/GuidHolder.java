package com.apptimize;

/** One GUID registration: the GUID, the service it goes through, and whether the servers took it. */
final class GuidHolder {
    final GuidService outer;
    final ApiClient apiClient;
    final String guid;
    volatile boolean registered;

    GuidHolder(GuidService outer, String guid) {
        this.outer = outer;
        this.apiClient = outer.apiClient;
        this.guid = guid;
    }
}
