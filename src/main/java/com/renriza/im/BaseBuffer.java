package com.renriza.im;

/**
 * A FIFO of objects; get() blocks until an element is there. ArrayBuffer is the growing one,
 * LimitedBuffer the bounded one.
 */
public interface BaseBuffer {
    Object get();

    boolean isEmpty();

    void put(Object obj);

    void eraseAll();

    void copyInto(Object[] anArray);

    void trimToSize();

    int capacity();

    int size();
}
