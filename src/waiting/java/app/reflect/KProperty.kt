/*
 * Properties expose a getter callable, and getters and setters lead back to their property through
 * KPropertyHolder.
 */
package app.reflect

/**
 * Represents a property.
 */
public interface KProperty<out V> : KCallable<V> {

    fun getGetter(): KPropertyGetter<V>

    public interface KPropertyHolder<out V> {
        fun getProperty(): KProperty<V>
    }

    public interface KPropertyGetter<out V> : KPropertyHolder<V>, KFunctionBase<V>
}
