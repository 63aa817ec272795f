/*
 * Offers app-wide LiveData channels for connection events and the current connection state. Each
 * event channel delivers a value once per setValue, to the first observer whose callback runs.
 * Values set before an observer subscribes are not replayed. cur_Connect_Status is a plain
 * MutableLiveData that starts as DISCONNECTED and keeps its latest value for new observers.
 */
package com.star.link.sl.starlinkv.livemsg

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import java.util.concurrent.atomic.AtomicBoolean

object StarLiveMsg {

    class CustomSingleEvent<T> : MutableLiveData<T>() {
        private val atomicFlag = AtomicBoolean(false)

        /**
         * Each observer is wrapped, so all observers share one flag and only the first to run
         * after a set consumes it.
         */
        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            super.observe(owner, Observer { data ->
                if (atomicFlag.compareAndSet(true, false)) {
                    observer.onChanged(data)
                }
            })
        }

        override fun setValue(value: T?) {
            // The flag is raised before dispatch because super.setValue calls the wrapped
            // observers at once. postValue also ends in this override on the main thread.
            atomicFlag.set(true)
            super.setValue(value)
        }
    }

    // 重试连接
    val msg_RetryConnect: CustomSingleEvent<Boolean> = CustomSingleEvent()

    // 连接按钮的状态
    val main_Btn_Status: CustomSingleEvent<Boolean> = CustomSingleEvent()

    // 刷新状态
    val msg_Refresh_Ui: CustomSingleEvent<Boolean> = CustomSingleEvent()

    // 再次连接
    val msg_ReConnect: CustomSingleEvent<Boolean> = CustomSingleEvent()

    // 发起连接
    val msg_Connect: CustomSingleEvent<Boolean> = CustomSingleEvent()

    // 发起重置
    val msg_Reset: CustomSingleEvent<Boolean> = CustomSingleEvent()

    // 当前连接的状态
    val cur_Connect_Status: MutableLiveData<StarConnStatusEnum> = MutableLiveData<StarConnStatusEnum>(
        StarConnStatusEnum.DISCONNECTED
    )
}
