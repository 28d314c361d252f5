package com.apptimize;

import java.util.List;

/** All images of a load generation are in: runs that generation's callbacks (unless a newer load replaced them). */
class IdleCheck extends BaseTask {
    final ImageCache cache;
    final int generation;

    IdleCheck(ImageCache cache, int generation) {
        this.cache = cache;
        this.generation = generation;
    }

    @Override
    public void run() {
        List<BaseTask> callbacks = cache.callbacksByRequest.remove(generation);
        if (callbacks != null) {
            for (BaseTask callback : callbacks) {
                callback.run();
            }
        }
    }
}
