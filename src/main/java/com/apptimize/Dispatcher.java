package com.apptimize;

/** The engine's task dispatcher: {@link #enqueue} runs a task serialized, {@link #post} hands it to a queue. */
final class Dispatcher {
    long now() {
        return System.currentTimeMillis();
    }

    synchronized void enqueue(BaseTask task) {
        task.run();
    }

    void post(java.util.concurrent.Executor queue, BaseTask task) {
        queue.execute(task);
    }
}
