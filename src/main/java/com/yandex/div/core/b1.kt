/*
 * Provides one shared instance per process, built by the first call to a. Later calls return it
 * and ignore their context. Its component e is built from the application context and a
 * configuration.
 */
package com.yandex.div.core

import android.content.Context
import androidx.annotation.AnyThread

public class b1 private constructor(context: Context, configuration: c1) {

    public val e: com.yandex.div.core.dagger.r = com.yandex.div.core.dagger.d.i()
        .b(context.applicationContext)
        .a(configuration)
        .build()

    public companion object {
        @Volatile
        private var d: b1? = null
        private val b = c1.a_2().a()
        private var c: c1? = null

        @AnyThread
        public fun a(context: Context): b1 {
            // The volatile read skips locking once the instance exists, and the check under the
            // lock stops two threads from each building one.
            d?.let { return it }
            synchronized(this) {
                d?.let { return it }
                val instance = b1(context, c ?: b)
                d = instance
                return instance
            }
        }

        public fun b(): String = "14.0.0"
    }
}
