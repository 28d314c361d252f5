package com.apptimize;

/**
 * ThreadDepthCounter is a class that keeps track of how many times a particular block of code is called
 * per thread. It provides a functionality to increment and decrement the counter for the given
 * thread and retrieve the depth value.
 */
public class ThreadDepthCounter {

    private ThreadLocal<Counter> threadState = new ThreadLocal<Counter>() {
        @Override
        protected Counter initialValue() {
            return new Counter(null);
        }
    };

    /**
     * Increment a depth counter
     */
    public void increment() {
        final Counter counter = threadState.get();

        Counter.setCount(counter, Counter.getCount(counter) + 1);
    }

    /**
     * Decrement a depth counter
     */
    public void decrement() {
        final Counter counter = threadState.get();

        Counter.setCount(counter, Counter.getCount(counter) - 1);
    }

    /**
     * @return current value of the counter
     */
    public int getDepth() {
        final Counter counter = threadState.get();

        return Counter.getCount(counter);
    }
}
