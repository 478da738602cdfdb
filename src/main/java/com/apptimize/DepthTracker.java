package com.apptimize;

/**
 * Tracks a call depth for each thread.
 */
public class DepthTracker {
    private ThreadLocal<DepthCounter> depths = new ThreadLocal<DepthCounter>() {
        @Override
        protected DepthCounter initialValue() {
            return new DepthCounter();
        }
    };

    /**
     * Increment the depth by one.
     */
    public void increment() {
        depths.get().value += 1;
    }

    /**
     * Decrement the depth by one.
     */
    public void decrement() {
        depths.get().value -= 1;
    }

    /**
     * Return the current depth without changing it
     * @return the current value of depth
     */
    public int getDepth() {
        return depths.get().value;
    }
}
