package com.star.link.sl.starlinkv.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards to a function; two of them are equal when they wrap the same function.
class FunctionObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>,
    FunctionAdapter {
    override fun onChanged(value: Any?) = this.function.invoke(value)

    override fun equals(other: Any?): Boolean {
        // Equality and hash use only the wrapped function, so separate wrappers around one
        // function count as the same observer.
        return other is Observer<*> && other is FunctionAdapter && this.getFunctionDelegate() == (other as FunctionAdapter).getFunctionDelegate()
    }

    override fun hashCode() = this.getFunctionDelegate().hashCode()

    override fun getFunctionDelegate(): Function<*> = this.function
}
