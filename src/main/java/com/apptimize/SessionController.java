package com.apptimize;

// Holds the current session (SessionEndTask ends it).
class SessionController {
    volatile Session session;
}
