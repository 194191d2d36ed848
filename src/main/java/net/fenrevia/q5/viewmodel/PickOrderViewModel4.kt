/*
 * Sends the pick-order task requests for one screen and exposes each result through its own
 * LiveData field. Each method builds a parameter map or takes a parameter object and calls
 * ApiClient. It composes ioToMain, then either toBaseResponse or parseList, and subscribes a
 * matching observer from this package that writes one field. Inside apply, each observer is passed
 * to addDisposable before subscribe receives it. The three write actions report codes other than
 * "0" through the shared errorMessage field.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.pram.BnTransPram
import net.fenrevia.q5.model.resp.BnDriver
import net.fenrevia.q5.model.resp.BnHomeTotalBean
import net.fenrevia.q5.model.resp.BnPickOrderRespBean

class PickOrderViewModel4 : BaseViewModel<LoadingView>() {
    /**
     * All four order-list fields are filled from the same /ops/pkbillTask/list endpoint. Which
     * orders land in which field depends only on the loader the caller picks and the filter in its
     * BnPickOrderPram.
     */
    val pickOrders = MutableLiveData<List<BnPickOrderRespBean>>()
    val transferOrders = MutableLiveData<List<BnPickOrderRespBean>>()
    val pendingOrders = MutableLiveData<List<BnPickOrderRespBean>>()
    val completedOrders = MutableLiveData<List<BnPickOrderRespBean>>()
    /**
     * Success signals carry fixed values: "OK" here and an empty string for pickupTimeResult.
     * LiveData still notifies on a repeated equal value, so every success fires.
     */
    val transferResult = MutableLiveData<String>()
    val receivingResult = MutableLiveData<String>()
    val telephone = MutableLiveData<String>()
    val pickupTimeResult = MutableLiveData<String>()
    /**
     * Only TransferOrderObserver, ReceivingOrdersObserver and PickupTimeObserver write here, using
     * the server's strMsg. The telephone and list loads never set it.
     */
    val errorMessage = MutableLiveData<String>()
    val drivers = MutableLiveData<List<BnDriver>>()
    val homeTotals = MutableLiveData<List<BnHomeTotalBean>>()

    /**
     * 接单
     *
     **/
    fun receiveOrders(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        val url = "/ops/pkbillTask/app/receivingOrders"
        // If postJson returns null, the safe calls skip the rest of the chain, including building
        // the observer, so nothing is published or registered.
        ApiClient.getInstance().postJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribe(ReceivingOrdersObserver(view, this).apply { addDisposable(this) })
    }

    /**
     * 转单
     */
    fun transferOrder(pram: BnTransPram) {
        val url = "/ops/pkbillTask/app/transfer"
        ApiClient.getInstance().postJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribe(TransferOrderObserver(view, this).apply { addDisposable(this) })
    }

    /**
     * 获取电话号码
     */
    fun loadTelephone(pkbillId: Int) {
        val pram = HashMap<String, Any>()
        pram["pkbillId"] = pkbillId
        pram["isCreateUser"] = "N"
        val url = "/ops/pkbillTask/app/pkbill/tel"
        // telephone is set only for code "0". Other codes are dropped without setting
        // errorMessage.
        ApiClient.getInstance().getJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribe(PickTelephoneObserver(view, this).apply { addDisposable(this) })
    }

    /**
     * 获取首页  所有状态对应的单量
     */
    fun loadStateCount() {
        val pram = HashMap<String, Any>()
        pram["keyword"] = ""
        val url = "/ops/pkbillTask/state/count"
        // The response is parsed straight into a BnHomeTotalBean list, and an empty list leaves
        // homeTotals at its previous value.
        val observable = ApiClient.getInstance().getJson(url, pram)
        observable
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnHomeTotalBean::class.java))
            ?.subscribe(HomeTotalObserver(view, this, observable).apply { addDisposable(this) })
    }


    /**
     * 修改揽件单 预计取货时间
     */
    fun updatePickupTime(id: Int, apptPickupDatetime: Long, endPickupDatetime: Long) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        pram["apptPickupDatetime"] = apptPickupDatetime
        pram["endPickupDatetime"] = endPickupDatetime
        val url = "/ops/pkbill/app/pickupTime"
        // Both times reach the JSON body as the caller's raw Long values.
        ApiClient.getInstance().postJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribe(PickupTimeObserver(view, this).apply { addDisposable(this) })
    }

    /**
     * 提货单 列表
     */
    fun loadPickOrders(pram: BnPickOrderPram) {
        // The four list loaders differ only in their observer, so a change to the endpoint or
        // parser must be made in all four.
        val url = "/ops/pkbillTask/list"
        ApiClient.getInstance().getJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnPickOrderRespBean::class.java))
            ?.subscribe(PickOrdersObserver(view, this).apply { addDisposable(this) })
    }

    fun loadTransferOrders(pram: BnPickOrderPram) {
        val url = "/ops/pkbillTask/list"
        ApiClient.getInstance().getJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnPickOrderRespBean::class.java))
            ?.subscribe(TransferOrdersObserver(view, this).apply { addDisposable(this) })
    }

    fun loadPendingOrders(pram: BnPickOrderPram) {
        val url = "/ops/pkbillTask/list"
        ApiClient.getInstance().getJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnPickOrderRespBean::class.java))
            ?.subscribe(PendingOrdersObserver(view, this).apply { addDisposable(this) })
    }

    fun loadCompletedOrders(pram: BnPickOrderPram) {
        val url = "/ops/pkbillTask/list"
        ApiClient.getInstance().getJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnPickOrderRespBean::class.java))
            ?.subscribe(CompletedOrdersObserver(view, this).apply { addDisposable(this) })
    }


    fun loadDrivers() {
        val pram = HashMap<String, Any>()
        // Drivers come from a generic lookup keyed by tableName rather than from a driver-specific
        // endpoint.
        pram["tableName"] = "org_emp"
        val url = "/org/emp/calltable"
        ApiClient.getInstance().getJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnDriver::class.java))
            ?.subscribe(DriverListObserver(view, this).apply { addDisposable(this) })
    }

}
