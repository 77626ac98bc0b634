/*
 * Runs a lambda off the main thread by wrapping it in a one-off AsyncTask submitted to the shared,
 * parallel thread pool.
 */
package kr.co.dordetro.owner.util

import android.os.AsyncTask

/**
 * [handler]를 AsyncTask 스레드 풀에서 실행한다.
 */
fun runInBackground(handler: () -> Unit) {
    HandlerTask(handler)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
}

private class HandlerTask(private val handler: () -> Unit) : AsyncTask<Void, Void, Unit>() {
    override fun doInBackground(vararg params: Void?) {
        handler()
    }
}
