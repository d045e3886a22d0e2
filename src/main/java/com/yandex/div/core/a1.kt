/*
 * Keeps a div id, passed directly or taken from a Div2View's logId.
 */
package com.yandex.div.core

import com.yandex.div.core.images.c
import com.yandex.div.core.view2.Div2View

public open class a1(
    private val divId: String
) : c() {

    public constructor(divView: Div2View) : this(divView.logId)
}
