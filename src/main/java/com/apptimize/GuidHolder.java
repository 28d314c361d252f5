package com.apptimize;

/** One GUID registration: the GUID and the service it goes through. */
final class GuidHolder {
    final GuidService outer;
    final ApiClient apiClient;
    final String guid;

    GuidHolder(GuidService outer, String guid) {
        this.outer = outer;
        this.apiClient = outer.apiClient;
        this.guid = guid;
    }
}
