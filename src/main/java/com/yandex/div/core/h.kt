package com.yandex.div.core

/**
 * Container Disposable in the morning pushed a disposable and with the evening will dispose of all disposables.
 */
public class h : l {

    private val b = ArrayList<l>()
    private var c = false

    /**
     * Closes children in insertion order, then empties the list, so a second close closes nothing.
     */
    override fun close() {
        b.forEach { it.close() }
        b.clear()
        c = true
    }

    /**
     * Adds disposable to container. When the container is closed all added disposables will be closed too.
     */
    public fun a(disposable: l) {
        // Adding after close throws instead of leaking the disposable.
        if (c) {
            throw IllegalArgumentException("close() method was called")
        }

        // l.w1 is never stored.
        if (disposable != l.w1) {
            b.add(disposable)
        }
    }
}
