/*
 * A receiver-bound property that can be written, with a setter callable as (T, V) -> Unit.
 */
package app.reflect

public interface KMutableMemberProperty<T, V> : KProperty1<T, V>, KMutableProperty<V> {

    override fun getSetter(): KMutableMemberPropertySetter<T, V>

    fun set(receiver: T, value: V)

    public interface KMutableMemberPropertySetter<T, V> :
            KMutableProperty.KMutablePropertySetter<V>, (T, V) -> Unit
}
