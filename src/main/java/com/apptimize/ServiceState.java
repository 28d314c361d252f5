package com.apptimize;

/** The state of the dashboard connection kept by ServiceBase. */
enum ServiceState {
    IDLE, STARTING, ACTIVE
}
