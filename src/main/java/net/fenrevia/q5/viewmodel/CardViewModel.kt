/*
 * Fetches and saves a user card, uploads an image, and fetches a shop card. Each call builds a
 * request through ApiClient, runs it through RxTransformers, and posts the outcome to one of the
 * LiveData fields a screen observes. loadCardInfo and saveCard use toBaseResponse and check
 * intCode themselves, while uploadImage and loadShopCard let parseObject turn the reply into a
 * typed object. Every subscription is handed to addDisposable. The calls share no state besides
 * these fields, so they can run in any order.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON

import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.BnOrgId
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.pram.BnUserCardPram
import net.fenrevia.q5.model.resp.BnImgUrlCloudTotal
import net.fenrevia.q5.model.resp.BnUserCardBean

class CardViewModel : BaseViewModel<LoadingView>() {
    /**
     * Set only by loadCardInfo, and only when a code "0" reply has a body that parses into a card.
     */
    val card = MutableLiveData<BnUserCardBean>()
    val shopCard = MutableLiveData<BnOrgId>()
    val uploadResult = MutableLiveData<BnImgUrlCloudTotal>()
    val saveResult = MutableLiveData<String>()
    /**
     * Gets a fixed "no data found" message when the lookup succeeds with code "0" but an empty
     * body.
     */
    val noDataMsg = MutableLiveData<String>()

    /**
     * 获取用户卡信息
     */
    fun loadCardInfo() {
        val map = hashMapOf<String, Any>()
        // If getJson returns null, nothing is subscribed and neither card nor noDataMsg changes.
        ApiClient.getInstance().getJson("/usr/card/info", map)?.apply {
            compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.toBaseResponse())
                    .subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                        override fun onSuccess(ben: BnHttpRspsBase<String>) {
                            // Any code other than "0" ends here without touching card or
                            // noDataMsg, so observers hear nothing about a failed lookup.
                            if (ben.intCode != "0") return
                            if (ben.objBody.isNotEmpty()) {
                                // The body is JSON text parsed into the card type; if parseObject
                                // yields null, card keeps its previous value.
                                JSON.parseObject(ben.objBody as String, BnUserCardBean::class.java)?.apply {
                                    card.setValue(this)
                                }
                            } else {
                                noDataMsg.setValue("未查询到数据")
                            }
                        }
                    }).apply {
                        addDisposable(this)
                    }
        }
    }

    fun saveCard(pram: BnUserCardPram) {
        ApiClient.getInstance().postJson("/usr/card", pram)
                ?.compose(RxTransformers.ioToMain())
                ?.compose(RxTransformers.toBaseResponse())
                ?.subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                    override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                        // On any other code saveResult is left unchanged, so observers only ever
                        // see the literal "OK" and never a failure value.
                        if (bnRsps.intCode.toString() == "0") {
                            saveResult.setValue("OK")
                        }
                    }
                })?.apply {
                    addDisposable(this)
                }
    }

    fun uploadImage(pram: BnUpImgPram) {
        ApiClient.getInstance().postJson("/fle/file/direct", pram)
                ?.compose(RxTransformers.ioToMain())
                ?.compose(RxTransformers.parseObject(BnImgUrlCloudTotal::class.java))
                ?.subscribeWith(object : BaseObserver<BnImgUrlCloudTotal>(view) {
                    override fun onSuccess(resps: BnImgUrlCloudTotal) {
                        // No code check is made here; whatever parseObject produced is posted as
                        // is.
                        uploadResult.setValue(resps)
                    }
                })?.apply {
                    addDisposable(this)
                }
    }

    fun loadShopCard() {
        val map = hashMapOf<String, Any>()
        ApiClient.getInstance().getJson("/shp/shop/card", map)?.apply {
            compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseObject(BnOrgId::class.java))
                    .subscribeWith(object : BaseObserver<BnOrgId>(view) {
                        override fun onSuccess(bnRsps: BnOrgId) {
                            // Each success replaces the previous shop card value; a null from
                            // getJson means no request and no update.
                            shopCard.setValue(bnRsps)
                        }
                    }).apply {
                        addDisposable(this)
                    }
        }
    }
}
