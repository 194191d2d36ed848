package net.fenrevia.q5.viewmodel

import androidx.lifecycle.p
import d.a.d_2
import net.fenrevia.libroot.b.ApiClient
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

class PickOrderViewModel2 : BaseViewModel<LoadingView>() {

    val pickOrderMain = p<BnPickOrderResp>()

    // Separate LiveData for tabs
    val pickOrderAssigned = p<BnPickOrderResp>()
    val pickOrderCancelled = p<BnPickOrderResp>()
    val pickOrderPending = p<BnPickOrderResp>()
    val pickOrderDone = p<BnPickOrderResp>()

    val queryMessage = p<String>()
    val searchKeyword = p<String>()

    val cancelResult = p<String>()
    val unassignResult = p<String>()
    val forceUnassignResult = p<String>()

    // Separate error channels per unassign request
    val unassignError = p<String>()
    val unassignPickOrderError = p<String>()
    val unassignDispatchError = p<String>()
    val assignResult = p<String>()
    val statusMessage = p<String>()
    val driversList = p<List<BnDriver>>()
    val stateCounts = p<List<BnHomeTotalBean>>()

    fun loadMainPickOrders(pram: BnPickOrderPram) {
        ApiClient.getInstance().getJson("/ops/pkbill/list", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnPickOrderResp::class.java))
            ?.let {
                val observer = PickOrderMainCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun loadAssignedPickOrders(pram: BnPickOrderPram) {
        ApiClient.getInstance().getJson("/ops/pkbill/list", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnPickOrderResp::class.java))
            ?.let {
                val observer = PickOrderAssignedCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun loadCancelledPickOrders(pram: BnPickOrderPram) {
        ApiClient.getInstance().getJson("/ops/pkbill/list", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnPickOrderResp::class.java))
            ?.let {
                val observer = PickOrderCancelledCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun loadPendingPickOrders(pram: BnPickOrderPram) {
        ApiClient.getInstance().getJson("/ops/pkbill/list", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnPickOrderResp::class.java))
            ?.let {
                val observer = PickOrderPendingCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun loadDonePickOrders(pram: BnPickOrderPram) {
        ApiClient.getInstance().getJson("/ops/pkbill/list", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnPickOrderResp::class.java))
            ?.let {
                val observer = PickOrderDoneCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun loadOrgDrivers() {
        val pram = HashMap<String, Any>()
        pram["tableName"] = "org_emp"
        ApiClient.getInstance().getJson("/org/emp/calltable", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseList(BnDriver::class.java))
            ?.let {
                val observer = OrgDriversCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun cancelPickOrder(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/pk", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.toBaseResponse())
            ?.let {
                val observer = CancelPickOrderCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun unassignDriver(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.toBaseResponse())
            ?.let {
                val observer = UnassignDriverCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun unassignDispatch(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.toBaseResponse())
            ?.let {
                val observer = UnassignDispatchCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun unassignPickOrder(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.toBaseResponse())
            ?.let {
                val observer = UnassignPickOrderCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun forceUnassignDriver(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        pram["isTrue"] = true
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.toBaseResponse())
            ?.let {
                val observer = ForceUnassignDriverCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun forceUnassignPickOrder(id: Int) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        pram["isTrue"] = true
        ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.toBaseResponse())
            ?.let {
                val observer = ForceUnassignPickOrderCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun assignDriver(id: Int, driverInfo: BnDPUser) {
        val pram = HashMap<String, Any>()
        pram["id"] = id
        pram["pkStatId"] = driverInfo.dispatchStatId
        pram["dispatchAreaId"] = driverInfo.dispatchAreaId
        pram["pkUserId"] = driverInfo.pkUserId
        pram["pkUserName"] = driverInfo.pkUserName
        pram["pkUserTel"] = driverInfo.pkUserTel
        pram["plateNo"] = driverInfo.plateNo

        ApiClient.getInstance().putJson("/ops/pkbill/$id/assign", pram)
            ?.h(RxTransformers.ioToMain())?.h(RxTransformers.toBaseResponse())
            ?.let {
                val observer = AssignDriverCallback(view, this)
                it.C(observer)
                addDisposable(observer)
            }
    }

    fun loadStateCount() {
        val pram = HashMap<String, Any>()
        pram["keyword"] = ""
        ApiClient.getInstance().getJson("/ops/pkbill/state/count", pram)
            ?.let {
                val observer = StateCountCallback(view, this, it)
                it.h(RxTransformers.ioToMain()).h(RxTransformers.parseList(BnHomeTotalBean::class.java)).C(observer)
                addDisposable(observer)
            }
    }

    private class PickOrderMainCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnPickOrderResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderResp) {
            viewModel.pickOrderMain.j(bnRsps)
        }
    }

    private class PickOrderAssignedCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnPickOrderResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderResp) {
            viewModel.pickOrderAssigned.j(bnRsps)
        }
    }

    private class PickOrderCancelledCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnPickOrderResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderResp) {
            viewModel.pickOrderCancelled.j(bnRsps)
        }
    }

    private class PickOrderPendingCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnPickOrderResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderResp) {
            viewModel.pickOrderPending.j(bnRsps)
        }
    }

    private class PickOrderDoneCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnPickOrderResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderResp) {
            viewModel.pickOrderDone.j(bnRsps)
        }
    }

    private class OrgDriversCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<List<BnDriver>>(view) {
        override fun onSuccess(bnRsps: List<BnDriver>) {
            viewModel.driversList.j(bnRsps)
        }
    }

    private class CancelPickOrderCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.cancelResult.j(bnRsps.objBody)
            }
        }
    }

    private class UnassignDriverCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.unassignResult.j(bnRsps.objBody)
            } else if (bnRsps.intCode == "A-OPS07007") {
                viewModel.unassignError.j(bnRsps.strMsg)
            }
        }
    }

    private class UnassignDispatchCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.unassignResult.j(bnRsps.objBody)
            } else if (bnRsps.intCode == "A-OPS07007") {
                viewModel.unassignDispatchError.j(bnRsps.strMsg)
            }
        }
    }

    private class UnassignPickOrderCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.unassignResult.j(bnRsps.objBody)
            } else if (bnRsps.intCode == "A-OPS07007") {
                viewModel.unassignPickOrderError.j(bnRsps.strMsg)
            }
        }
    }

    private class ForceUnassignDriverCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.forceUnassignResult.j(bnRsps.objBody)
            }
        }
    }

    private class ForceUnassignPickOrderCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.forceUnassignResult.j(bnRsps.objBody)
            }
        }
    }

    private class AssignDriverCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                viewModel.assignResult.j(bnRsps.objBody)
            }
        }
    }

    // apiObservable is the uncomposed request; it is not used here
    private class StateCountCallback(
        view: LoadingView?,
        private val viewModel: PickOrderViewModel2,
        apiObservable: d_2<*>
    ) : BaseObserver<List<BnHomeTotalBean>>(view) {
        override fun onSuccess(lsBnRsps: List<BnHomeTotalBean>) {
            if (lsBnRsps.isNotEmpty()) {
                viewModel.stateCounts.j(lsBnRsps)
            }
        }
    }
}
