package com.apptimize;

/** A unit of work that its owner runs when it chooses. */
interface Task {
    void execute();
}
