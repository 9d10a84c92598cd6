/*
 * Keeps the listener untyped in a public field that subclasses and callers can read or replace.
 */
package sensors;

/**
 * Base of a sensor source: holds the listener its events are sent to.
 */
public class SensorCollector {
    public Object listener;

    public SensorCollector(Object listener) {
        this.listener = listener;
    }
}
