/*
 * Observer of strings whose onChanged ignores every value, shared through one instance.
 */
package net.fenrevia.q5.activity

import androidx.lifecycle.Observer

internal class NoopObserver<T> : Observer<String> {
    override fun onChanged(t: String) {

    }

    companion object {
        val instance = NoopObserver<String>()
    }
}
