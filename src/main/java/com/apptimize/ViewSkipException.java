package com.apptimize;

/** A property that the view does not have (its class lacks the accessor): the view is skipped, not reported. */
class ViewSkipException extends TrackingException {
    ViewSkipException(String msg) {
        super(msg);
    }
}
