/*
 * Receives ApiFilterDialog's product list with check flags set, and the chosen category.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnProductDaleiResp

interface ApiFilterListener {
    fun onApiFilterSelected(products: ArrayList<BnProductDaleiResp>, category: String)
}
