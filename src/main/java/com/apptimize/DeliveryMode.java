package com.apptimize;

/** When a queued event is stored: with the next batch (every two seconds) or at once. */
enum DeliveryMode {
    BATCH,
    FLUSH
}
