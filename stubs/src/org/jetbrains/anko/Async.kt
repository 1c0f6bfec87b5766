// Stand-in for Anko's doAsync (org.jetbrains.anko, not served by any registry): runs the task on
// one background thread, in the order the tasks were given, and hands any Throwable to the handler.
package org.jetbrains.anko

import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "doAsync").apply { isDaemon = true } }

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t)
        }
    }
}
