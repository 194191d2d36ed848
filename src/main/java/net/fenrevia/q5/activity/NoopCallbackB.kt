/*
 * A Callback whose call does nothing, for places that require a handler.
 */
package net.fenrevia.q5.activity

import net.fenrevia.libroot.callback.Callback

internal object NoopCallbackB : Callback {
    override fun call() {
    }
}
