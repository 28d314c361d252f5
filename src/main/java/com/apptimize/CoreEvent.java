package com.apptimize;

/** Life events of the engine posted on its event queue. */
enum CoreEvent { STARTUP, FOREGROUND, BACKGROUND, INSTALLED, UPDATED }
