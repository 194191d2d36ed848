/*
 * Collects a destination and a street address, runs a service search through the activity-scoped
 * ServiceSearchViewModel, and shows the address type of the first result. The destination comes
 * back from a routed activity started with request code 3003, which fills dest and destId. The
 * query button refuses to search until destId is set and the address is non-blank. Whenever the
 * fragment resumes or is shown again, it writes 1 under the cache key cbquerytag.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.ServiceQueryActivity
import net.fenrevia.q5.model.resp.BnDest
import net.fenrevia.q5.model.resp.BnServiceZZ
import net.fenrevia.q5.viewmodel.ServiceSearchViewModel

@SuppressLint("ValidFragment")
class ServiceQueryFragment3 : ViewModelFragment<ServiceSearchViewModel>() {
    /**
     * Null until a destination is picked in onActivityResult; the query button checks it to block
     * searching.
     */
    private var destId: Int? = null
    /**
     * The search sends dest.destCode, so this field is updated together with destId.
     */
    private var dest: BnDest = BnDest()

    var serviceList = arrayListOf<BnServiceZZ>()

    public fun getDestId(): Int? {
        return this.destId
    }
    public fun getDest(): BnDest {
        return this.dest
    }

    override fun initViews() {
        // Scoped to ServiceQueryActivity, so other fragments of that activity share this view
        // model and its serviceList.
        viewModel = ViewModelProviders.of(activity as ServiceQueryActivity).get(ServiceSearchViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.fragment_service_query3
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        ViewUtils.setOnClick(getView()!!.findViewById<TextView>(R.id.tvDest),object: Callback{
            override fun call() {
                // Request code 3003 must match the check in onActivityResult for the picked
                // destination to be applied.
                ARouter.getInstance().build("/zmrj/DestStationActivityService").navigation(activity, 3003)
            }
        })
        ViewUtils.setOnClick(getView()!!.findViewById<Button>(R.id.btQuery),object: Callback{
            override fun call() {
                // Focus is cleared from all four fields before their text is read.
                getView()!!.findViewById<ViewClearEditText>(R.id.etZip).clearFocus()
                getView()!!.findViewById<ViewClearEditText>(R.id.etCity).clearFocus()
                getView()!!.findViewById<ViewClearEditText>(R.id.etState).clearFocus()
                getView()!!.findViewById<ViewClearEditText>(R.id.etAddr).clearFocus()

                if (destId == null){
                    ViewUtils.showToast(getString(R.string.please_select_dest_country))
                    return
                }
                // Only the address is required; city, zip and state are sent trimmed and may be
                // empty strings.
                var addr = getView()!!.findViewById<ViewClearEditText>(R.id.etAddr).text.toString().trim()
                if (addr == ""){
                    ViewUtils.showToast(getString(R.string.please_input_address))
                    return
                }

                showLoading(getString(R.string.pick_loading))
                viewModel.searchServices(dest.destCode,
                    getView()!!.findViewById<ViewClearEditText>(R.id.etCity).text.toString().trim(),
                    getView()!!.findViewById<ViewClearEditText>(R.id.etZip).text.toString().trim(),
                    getView()!!.findViewById<ViewClearEditText>(R.id.etState).text.toString().trim(),
                    getView()!!.findViewById<ViewClearEditText>(R.id.etAddr).text.toString().trim())
            }

        })
        // A null value shows a not-found toast, an empty list changes nothing on screen, and a
        // non-empty list uses only the first entry's addrType.
        viewModel.serviceList.observe(this, Observer {
            if (it != null){
                serviceList.clear()
                serviceList.addAll(it)
                if (serviceList.size >0){
                    // The match is exact and case-sensitive, so any other value, including null,
                    // shows the unknown label.
                    when (serviceList.get(0).addrType) {
                        "Commercial" -> getView()!!.findViewById<TextView>(R.id.tvZhuZhai).text = getString(R.string.addr_commercial)
                        "Residential" -> getView()!!.findViewById<TextView>(R.id.tvZhuZhai).text = getString(R.string.addr_residential)
                        else -> getView()!!.findViewById<TextView>(R.id.tvZhuZhai).text = getString(R.string.addr_unknown)
                    }
                    // Reads the field when the result arrives, so edits made after pressing query
                    // appear here instead of the searched text.
                    getView()!!.findViewById<TextView>(R.id.tvAddr).text = getView()!!.findViewById<ViewClearEditText>(R.id.etAddr).text.toString().trim()
                }
            }else{
                ViewUtils.showToast(getString(R.string.no_product_found))
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code or a non-OK result code are ignored.
        if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
            if (data?.extras?.getString("type") == "dest") {
                // The two result types differ only in which id becomes destId: "dest" uses id and
                // "desthot" uses hotDestId.
                val dest = data?.extras?.getSerializable("data") as BnDest
                getView()!!.findViewById<TextView>(R.id.tvDest).setText(dest.destName)
                this.dest = dest
                destId = dest.id
            }

            if (data?.extras?.getString("type") == "desthot") {
                val dest1 = data?.extras?.getSerializable("data") as BnDest
                getView()!!.findViewById<TextView>(R.id.tvDest).setText(dest1.destName)
                this.dest = dest1
                destId = dest1.hotDestId
            }
        }

    }

    /**
     * Showing a hidden fragment again does not call onResume, so the flag is also written here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            CacheManager.getInstance().put("cbquerytag", 1)
        }
    }

    override fun onResume() {
        super.onResume()
        CacheManager.getInstance().put("cbquerytag", 1)
    }

}
