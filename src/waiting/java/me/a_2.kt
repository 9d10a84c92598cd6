/*
 * Turns descriptors into reflection objects bound to one container by visiting them. Functions and
 * constructors become s_2 instances, properties become one of six classes, and every other kind of
 * descriptor yields null.
 */
package me

internal open class a_2(private val container: o_2) : se.i_2<Any?, Unit> {
    override fun e(descriptor: kotlin.reflect.jvm.internal.impl.descriptors.e_2, data: Unit): Any? {
        return s_2(container, descriptor)
    }

    override fun f(constructorDescriptor: kotlin.reflect.jvm.internal.impl.descriptors.d_2, data: Unit): Any? {
        // Constructors reuse the function path, so they also become s_2.
        return e(constructorDescriptor, data)
    }

    override fun h(propertyDescriptor: se.a0_2, data: Unit): Any? {
        val propertyImpl = propertyDescriptor as ve.f0_2
        // Dispatch and extension receivers decide which property implementation is used
        val receiverCount = (if (propertyImpl.K != null) 1 else 0) + (if (propertyImpl.L != null) 1 else 0)
        // The flag x splits the six classes into two groups of three: t_2/u_2/v_2 against
        // y_2/a0_2/b0_2.
        if ((propertyDescriptor as ve.q0_2).x) {
            when (receiverCount) {
                0 -> return t_2<Any?>(container, propertyDescriptor)
                1 -> return u_2<Any?, Any?>(container, propertyDescriptor)
                2 -> return v_2<Any?, Any?, Any?>(container, propertyDescriptor)
            }
        } else {
            when (receiverCount) {
                0 -> return y_2<Any?>(container, propertyDescriptor)
                1 -> return a0_2<Any?, Any?>(container, propertyDescriptor)
                2 -> return b0_2<Any?, Any?, Any?>(container, propertyDescriptor)
            }
        }
        throw ce.a_2("Unsupported property: $propertyDescriptor")
    }

    override fun b(descriptor: se.c0_2, data: Unit): Any? {
        // Descriptors of this kind, like those in m, are handled as functions through e.
        return e(descriptor, data)
    }

    override fun m(descriptor: se.b0_2, data: Unit): Any? {
        return e(descriptor, data)
    }

    /**
     * The descriptor kinds from here on have no reflection object and return null.
     */
    override fun a(descriptor: se.s_2, data: Unit): Any? {
        return null
    }

    override fun c(descriptor: se.o0_2, data: Unit): Any? {
        return null
    }

    override fun d(descriptor: se.c_2, data: Unit): Any? {
        return null
    }

    override fun g(descriptor: se.d0_2, data: Unit): Any? {
        return null
    }

    override fun i(descriptor: se.u_2, data: Unit): Any? {
        return null
    }

    override fun j(descriptor: se.k0_2, data: Unit): Any? {
        return null
    }

    override fun k(descriptor: se.y_2, data: Unit): Any? {
        return null
    }

    override fun l(descriptor: se.l0_2, data: Unit): Any? {
        return null
    }
}
