/*
 * Callback receiving a PrivacyDialog and whether its outcome was a success.
 */
package net.fenrevia.q5.dialog

interface ResultListener {
    // 成功：true，失败：false
    fun onResult(dialog: PrivacyDialog, success: Boolean)
}
