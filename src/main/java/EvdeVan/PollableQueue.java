/*
 * First-in, first-out queue backed by a linked list. dequeue returns null when it is empty.
 */
package EvdeVan;

import java.util.LinkedList;
import java.util.Queue;

class PollableQueue<T>
{
    private Queue<T> items;
    
    public PollableQueue() {
        this.items = new LinkedList<T>();
    }
    
    public int size() {
        return this.items.size();
    }
    
    public T dequeue() {
        return this.items.poll();
    }
}
