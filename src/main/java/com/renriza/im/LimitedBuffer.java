package com.renriza.im;

/**
 * An ArrayBuffer that holds at most maxSize elements: a put on a full buffer drops the oldest.
 */
public class LimitedBuffer extends ArrayBuffer {
    private final int maxSize;

    public LimitedBuffer(int initialCapacity, int maxSize) {
        super(initialCapacity);
        this.maxSize = Math.max(maxSize, 1);
    }

    @Override
    public synchronized void put(Object obj) {
        while (size() >= maxSize) {
            get();
        }
        super.put(obj);
    }
}
