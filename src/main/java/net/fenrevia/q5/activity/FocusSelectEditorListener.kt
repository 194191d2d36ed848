package net.fenrevia.q5.activity

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import net.fenrevia.libroot.ui.view.ViewClearEditText

// On "next", moves focus to the given field and selects all of its text
internal class FocusSelectEditorListener(private val editText: ViewClearEditText) : TextView.OnEditorActionListener {
    /**
     * Returning true consumes "next" so only this field receives focus. Other actions return false
     * for default handling.
     */
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            editText.requestFocus()
            editText.selectAll()
            return true
        }
        return false
    }

}
