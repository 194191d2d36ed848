/*
 * A Callback whose call does nothing, for places that require a handler.
 */
package net.fenrevia.q5.activity

import net.fenrevia.libroot.callback.Callback

internal object NoopCallback : Callback {
    override fun call() {
    }
}
