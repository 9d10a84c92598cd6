package app.reflect

/**
 * Represents a property that has a setter.
 */
public interface KMutableProperty<V> : KProperty<V> {

    fun getSetter(): KMutablePropertySetter<V>

    public interface KMutablePropertySetter<V> : KProperty.KPropertyHolder<V>, KFunctionBase<Unit>
}
