/*
 * Callback interface passing a product list and a category string to its implementer.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnProductDaleiResp

interface ApiProductListener {
    fun onApiProductSelected(products: ArrayList<BnProductDaleiResp>, category: String)
}
