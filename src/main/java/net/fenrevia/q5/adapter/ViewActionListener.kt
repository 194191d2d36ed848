/*
 * Callback that passes an action key, a position and the view involved.
 */
package net.fenrevia.q5.adapter

import android.view.View

interface ViewActionListener {
    fun onViewAction(key: String, position: Int, view: View)
}
