package app.reflect

/**
 * Represents a property that is read from a receiver.
 */
public interface KProperty1<T, out V> : KProperty<V>, (T) -> V {

    override fun getGetter(): KProperty1Getter<T, V>

    fun get(receiver: T): V

    public interface KProperty1Getter<T, out V> : KProperty.KPropertyGetter<V>, (T) -> V
}
