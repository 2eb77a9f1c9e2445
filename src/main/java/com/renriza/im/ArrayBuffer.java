/*
 * Holds a blocking first-in first-out queue in a ring array that grows when full. put writes at
 * tail and wakes one waiter; get waits while the queue is empty, then takes from head and clears
 * that slot. A non-null slot at tail is the sign of a full ring, so slots must be cleared when
 * emptied. Every state change happens under the object's monitor.
 */
package com.renriza.im;

import com.renriza.mobilesdk.LogUtils;

public class ArrayBuffer implements BaseBuffer {
    private Object[] elements;
    private int tail;
    private int head;
    private int count;
    private int capacityIncrement;

    public ArrayBuffer(int initialCapacity, int capacityIncrement) {
        super();
        // Keeps at least one slot, because doubling an empty array would leave it empty.
        this.elements = new Object[Math.max(initialCapacity, 1)];
        this.capacityIncrement = capacityIncrement;
    }

    public ArrayBuffer(int initialCapacity) {
        this(initialCapacity, 0);
    }

    public ArrayBuffer() {
        this(10);
    }

    public synchronized Object get() {
        while(isEmpty()) {
            try {
                // An interrupt ends the wait with null and restores the thread's interrupt flag.
                wait();
            } catch(InterruptedException ie) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        Object o = elements[head];
        elements[head] = null;
        if (head >= elements.length - 1) {
            head = 0;
        } else {
            head++;
        }
        count--;
        return o;
    }

    public synchronized boolean isEmpty() {
        return count == 0;
    }

    public synchronized void put(Object obj) {
        // Tail lands on an occupied slot only when count equals capacity.
        if (elements[tail] != null) {
            grow();
        }
        elements[tail] = obj;
        if (tail >= elements.length - 1) {
            tail = 0;
        } else {
            tail++;
        }
        count++;

        notify();
    }

    public synchronized void eraseAll() {
        for(int i=0; i<elements.length; i++) elements[i] = null;
        tail = 0;
        head = 0;
        count = 0;
    }

    public synchronized void copyInto(Object[] anArray) {
        // anArray must hold at least count elements; the items are copied oldest first and are not
        // removed.
        for (int i = 0; i < count; i++) anArray[i] = elements[(head + i) % elements.length];
    }

    public synchronized void trimToSize() {
        // Never shrinks below 10 slots. If count fills the new array, tail wraps to 0 and the next
        // put grows the array again.
        resize(Math.max(count, 10));
    }

    private void grow() {
        int oldCapacity = elements.length;
        int newCapacity = (capacityIncrement > 0) ?
                (capacityIncrement + oldCapacity) : (oldCapacity * 2);
        resize(newCapacity);
    }

    private void resize(int newCapcacity) {
        if (newCapcacity < count) newCapcacity = count;
        Object[] oldData = elements;
        elements = new Object[newCapcacity];
        // Copy the stored elements in ring order, starting at the new index 0.
        for (int i = 0; i < count; i++) elements[i] = oldData[(head + i) % oldData.length];
        // Example: 10 items moved into 20 slots sit at 0 to 9, so tail becomes 10 and head 0.
        tail = count % newCapcacity;
        head = 0;
    }

    public final int capacity() {
        return elements.length;
    }

    public final int size() {
        return count;
    }

    public static void main(String [] argv) {
        // Twenty interleaved puts and gets keep at most six items, so the indices wrap past the
        // end of the 10-slot array without growing it; the output is 0-2, 100-104, then 200-219.
        ArrayBuffer buffer = new ArrayBuffer();
        for(int i=0; i<3; i++) buffer.put(new Integer(i));
        for(int i=0; i<3; i++) {
            LogUtils.println(buffer.get().toString());
        }
        for(int i=0; i<5; i++) {
            buffer.put(new Integer(i+100));
        }

        for(int i=0; i<20; i++) {
            buffer.put(new Integer(i+200));
            LogUtils.println(buffer.get().toString());
        }

        for(int i=0; i<5; i++) {
            LogUtils.println(buffer.get().toString());
        }

        LogUtils.println("Done");
    }
}
