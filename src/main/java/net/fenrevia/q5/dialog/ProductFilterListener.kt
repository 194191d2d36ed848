/*
 * Receives ProductFilterDialog's product list with check flags, and the category; empty means
 * none.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnProductDaleiResp

interface ProductFilterListener {
    fun onProductFilterSelected(products: ArrayList<BnProductDaleiResp>, category: String)
}
