/*
 * Forwards to the member a, which throws once the container is closed.
 */
package com.yandex.div.core

public fun h.a(disposable: l) {
    a(disposable)
}
