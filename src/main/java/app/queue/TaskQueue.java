/*
 * A minimal queue contract: clear, offer, peek and an emptiness check.
 */
package app.queue;

public interface TaskQueue<T> {
    void clear();

    boolean offer(T t);

    T peek();

    boolean isEmpty();
}
