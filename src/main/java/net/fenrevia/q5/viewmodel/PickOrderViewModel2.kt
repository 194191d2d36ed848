/*
 * Holds the screen state for a pick-order list: it fetches orders, the driver roster and per-state
 * counts, and sends cancel, unassign and assign requests. Each public method builds a parameter
 * map, asks ApiClient for a request Observable, converts it with RxTransformers and subscribes a
 * private callback object. That callback then pushes its result into one of the MutableLiveData
 * fields. The view layer observes those fields, so which method was called decides which field
 * changes. Each callback is passed to addDisposable once it has been subscribed.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.resp.BnDPUser
import net.fenrevia.q5.model.resp.BnDriver
import net.fenrevia.q5.model.resp.BnHomeTotalBean
import net.fenrevia.q5.model.resp.BnPickOrderResp

/**
 * The LoadingView from BaseViewModel is passed to every callback. No state is kept beyond the
 * LiveData fields, and two calls of the same method write to the same field in whatever order
 * their responses arrive.
 */
class PickOrderViewModel2 : BaseViewModel<LoadingView>() {

    /**
     * Only loadMainPickOrders writes this field.
     */
    val pickOrderMain = MutableLiveData<BnPickOrderResp>()

    // Separate LiveData for tabs
    val pickOrderAssigned = MutableLiveData<BnPickOrderResp>()
    val pickOrderCancelled = MutableLiveData<BnPickOrderResp>()
    val pickOrderPending = MutableLiveData<BnPickOrderResp>()
    val pickOrderDone = MutableLiveData<BnPickOrderResp>()

    val queryMessage = MutableLiveData<String>()
    val searchKeyword = MutableLiveData<String>()

    val cancelResult = MutableLiveData<String>()
    val unassignResult = MutableLiveData<String>()
    val forceUnassignResult = MutableLiveData<String>()

    // Separate error channels per unassign request
    val unassignError = MutableLiveData<String>()
    val unassignPickOrderError = MutableLiveData<String>()
    val unassignDispatchError = MutableLiveData<String>()
    val assignResult = MutableLiveData<String>()
    val statusMessage = MutableLiveData<String>()
    val driversList = MutableLiveData<List<BnDriver>>()
    val stateCounts = MutableLiveData<List<BnHomeTotalBean>>()

    /**
     * The ?.let means that if getJson or a compose step returns null, nothing is subscribed and no
     * LiveData changes, so the caller gets no signal.
     */
    fun loadMainPickOrders(pram: BnPickOrderPram) {
        ApiClient.getInstance().getJson("/ops/pkbill/list", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnPickOrderResp::class.java))
            ?.let {
                val observer = PickOrderMainCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    /**
     * This sends the same endpoint and parameter type as loadMainPickOrders. Only the callback
     * differs, so the caller's pram must carry whatever filter selects assigned orders.
     */
    fun loadAssignedPickOrders(pram: BnPickOrderPram) {
        ApiClient.getInstance().getJson("/ops/pkbill/list", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnPickOrderResp::class.java))
            ?.let {
                val observer = PickOrderAssignedCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    /**
     * As with the other list loaders, the only thing special to this method is the field its
     * callback writes, pickOrderCancelled.
     */
    fun loadCancelledPickOrders(pram: BnPickOrderPram) {
        ApiClient.getInstance().getJson("/ops/pkbill/list", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnPickOrderResp::class.java))
            ?.let {
                val observer = PickOrderCancelledCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    fun loadPendingPickOrders(pram: BnPickOrderPram) {
        ApiClient.getInstance().getJson("/ops/pkbill/list", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnPickOrderResp::class.java))
            ?.let {
                val observer = PickOrderPendingCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    fun loadDonePickOrders(pram: BnPickOrderPram) {
        ApiClient.getInstance().getJson("/ops/pkbill/list", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnPickOrderResp::class.java))
            ?.let {
                val observer = PickOrderDoneCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    /**
     * The result list is parsed with parseList rather than parseObject, so the callback receives
     * List<BnDriver>.
     */
    fun loadOrgDrivers() {
        val pram = HashMap<String, Any>()
        // This is the fixed table name sent to the calltable endpoint. It is the only parameter.
        pram["tableName"] = "org_emp"
        ApiClient.getInstance().getJson("/org/emp/calltable", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseList(BnDriver::class.java))
            ?.let {
                val observer = OrgDriversCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    /**
     * Succeeds only when the response intCode is "0". Any other code leaves cancelResult
     * unchanged.
     */
    fun cancelPickOrder(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/pk", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.toBaseResponse())
            ?.let {
                val observer = CancelPickOrderCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    /**
     * The request is identical to unassignDispatch and unassignPickOrder: a PUT to
     * /ops/pkbill/cancel/assign with only id. The three methods differ only in which error field
     * the callback fills.
     */
    fun unassignDriver(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.toBaseResponse())
            ?.let {
                val observer = UnassignDriverCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    fun unassignDispatch(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.toBaseResponse())
            ?.let {
                val observer = UnassignDispatchCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    fun unassignPickOrder(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.toBaseResponse())
            ?.let {
                val observer = UnassignPickOrderCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    /**
     * This is the same request as unassignDriver with isTrue set to true added. The result goes to
     * forceUnassignResult instead of unassignResult.
     */
    fun forceUnassignDriver(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        // The flag is the only difference between the forced request and the plain unassign
        // request.
        pram["isTrue"] = true
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.toBaseResponse())
            ?.let {
                val observer = ForceUnassignDriverCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    /**
     * This sends the same request as forceUnassignDriver and writes the same forceUnassignResult
     * field. An observer of that field cannot tell which of the two methods produced a value.
     */
    fun forceUnassignPickOrder(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        pram["isTrue"] = true
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.toBaseResponse())
            ?.let {
                val observer = ForceUnassignPickOrderCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    /**
     * The order id appears twice, once in the URL path and again in the body as "id".
     */
    fun assignDriver(id: Int, driverInfo: BnDPUser) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        // The body key pkStatId takes the value of dispatchStatId. The other driver fields keep
        // their own names.
        pram["pkStatId"] = driverInfo.dispatchStatId
        pram["dispatchAreaId"] = driverInfo.dispatchAreaId
        pram["pkUserId"] = driverInfo.pkUserId
        pram["pkUserName"] = driverInfo.pkUserName
        pram["pkUserTel"] = driverInfo.pkUserTel
        pram["plateNo"] = driverInfo.plateNo

        ApiClient.getInstance().putJson("/ops/pkbill/$id/assign", pram)
            ?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.toBaseResponse())
            ?.let {
                val observer = AssignDriverCallback(view, this)
                it.subscribe(observer)
                addDisposable(observer)
            }
    }

    /**
     * Unlike the other methods, this one subscribes before composing and passes the raw Observable
     * into the callback. The transformers are then applied inline inside let.
     */
    fun loadStateCount() {
        val pram = HashMap<String, Any>()
        pram["keyword"] = ""
        ApiClient.getInstance().getJson("/ops/pkbill/state/count", pram)
            ?.let {
                // The uncomposed Observable is handed over as the third constructor argument. The
                // chain that is actually subscribed is built on the next line.
                val observer = StateCountCallback(view, this, it)
                it.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnHomeTotalBean::class.java)).subscribe(observer)
                addDisposable(observer)
            }
    }

    private class PickOrderMainCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnPickOrderResp>(view) {
        /**
         * Each list callback replaces its field with the whole parsed response. Nothing is merged
         * with earlier pages.
         */
        override fun onSuccess(bnRsps: BnPickOrderResp) {
            viewModel.pickOrderMain.setValue(bnRsps)
        }
    }

    private class PickOrderAssignedCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnPickOrderResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderResp) {
            viewModel.pickOrderAssigned.setValue(bnRsps)
        }
    }

    private class PickOrderCancelledCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnPickOrderResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderResp) {
            viewModel.pickOrderCancelled.setValue(bnRsps)
        }
    }

    private class PickOrderPendingCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnPickOrderResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderResp) {
            viewModel.pickOrderPending.setValue(bnRsps)
        }
    }

    private class PickOrderDoneCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnPickOrderResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderResp) {
            viewModel.pickOrderDone.setValue(bnRsps)
        }
    }

    /**
     * The driver list is stored as delivered, so an empty list also overwrites earlier data.
     */
    private class OrgDriversCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<List<BnDriver>>(view) {
        override fun onSuccess(bnRsps: List<BnDriver>) {
            viewModel.driversList.setValue(bnRsps)
        }
    }

    private class CancelPickOrderCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        /**
         * intCode is a String compared with "0". For example, intCode "0" with objBody "ok" puts
         * "ok" into cancelResult, while any other code is ignored here.
         */
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.cancelResult.setValue(bnRsps.objBody)
            }
        }
    }

    private class UnassignDriverCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        /**
         * There are three outcomes. Code "0" sets unassignResult to objBody, code "A-OPS07007"
         * sets unassignError to strMsg, and any other code changes nothing.
         */
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.unassignResult.setValue(bnRsps.objBody)
            } else if (bnRsps.intCode == "A-OPS07007") {
                viewModel.unassignError.setValue(bnRsps.strMsg)
            }
        }
    }

    private class UnassignDispatchCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        /**
         * Success shares unassignResult with the other two unassign callbacks, but the
         * "A-OPS07007" message goes only to unassignDispatchError.
         */
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.unassignResult.setValue(bnRsps.objBody)
            } else if (bnRsps.intCode == "A-OPS07007") {
                viewModel.unassignDispatchError.setValue(bnRsps.strMsg)
            }
        }
    }

    private class UnassignPickOrderCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        /**
         * This callback follows the same pattern as the previous two, with the "A-OPS07007"
         * message going to unassignPickOrderError.
         */
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.unassignResult.setValue(bnRsps.objBody)
            } else if (bnRsps.intCode == "A-OPS07007") {
                viewModel.unassignPickOrderError.setValue(bnRsps.strMsg)
            }
        }
    }

    private class ForceUnassignDriverCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        /**
         * Only code "0" is handled. There is no branch for "A-OPS07007", so that code is dropped
         * for forced requests.
         */
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.forceUnassignResult.setValue(bnRsps.objBody)
            }
        }
    }

    private class ForceUnassignPickOrderCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        /**
         * This callback is the same as ForceUnassignDriverCallback. The two differ only in class
         * name.
         */
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.forceUnassignResult.setValue(bnRsps.objBody)
            }
        }
    }

    private class AssignDriverCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        /**
         * assignResult is set only when intCode is "0", and its value is the response's objBody.
         */
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.assignResult.setValue(bnRsps.objBody)
            }
        }
    }

    // apiObservable is the uncomposed request; it is not used here
    private class StateCountCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2,
        apiObservable: Observable<*>
    ) : BaseObserver<List<BnHomeTotalBean>>(view) {
        /**
         * An empty list is skipped, so stateCounts keeps its previous counts. For example, if
         * counts of three states were shown and the next call returns [], the three stay visible.
         */
        override fun onSuccess(lsBnRsps: List<BnHomeTotalBean>) {
            if (lsBnRsps.isNotEmpty()) {
                viewModel.stateCounts.setValue(lsBnRsps)
            }
        }
    }
}
