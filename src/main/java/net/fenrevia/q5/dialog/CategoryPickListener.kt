/*
 * Callback receiving the string tapped in a CategoryListDialog.
 */
package net.fenrevia.q5.dialog

interface CategoryPickListener {
    fun onCategorySelected(leiMu: String)
}
