/*
 * Joins ItemSource and TaskQueue and adds an int-to-int resolveIndex method.
 */
package app.queue;

import source.ItemSource;

public interface IndexedQueue<T> extends ItemSource, TaskQueue {
    int resolveIndex(int index);
}
