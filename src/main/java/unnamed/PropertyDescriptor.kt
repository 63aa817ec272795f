package unnamed

import kotlin.reflect.KCallable as CallableDescriptor
import kotlin.reflect.KFunction as FunctionDescriptor

/**
 * Describes a property.
 */
interface PropertyDescriptor<V> : CallableDescriptor<V> {
    /**
     * Returns `true` if this property is `const`.
     */
    val isConst: Boolean

    /**
     * Returns `true` if this property is `lateinit`.
     */
    val isLateinit: Boolean

    /**
     * An accessor of the property, exposed as a [FunctionDescriptor].
     */
    interface Accessor<V> : FunctionDescriptor<V>
}
