/*
 * Queries service zip entries for a chosen destination by zip code or city and lists the results.
 * Tapping the destination field opens a picker with request code 2003. `onActivityResult` stores
 * the picked `BnDest` and sets `destId` from it. The query button checks that a destination was
 * picked and that city or zip is filled, then calls `searchZip`. The `serviceZips` observer
 * refills `zipList`. Each time the fragment is resumed or shown again it writes `cbquerytag` = 1
 * to `CacheManager`.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.ServiceQueryActivity
import net.fenrevia.q5.adapter.AdapterServiceZip
import net.fenrevia.q5.model.resp.BnDest
import net.fenrevia.q5.model.resp.BnServiceZip
import net.fenrevia.q5.viewmodel.ServiceZipViewModel

@SuppressLint("ValidFragment")
class ServiceZipQueryFragment : ViewModelFragment<ServiceZipViewModel>() {

    /**
     * The adapter's backing list, refilled in place so the adapter's reference stays valid.
     */
    val zipList = ArrayList<BnServiceZip>()
    /**
     * The last picked destination; it stays an empty `BnDest` until a pick returns.
     */
    var dest: BnDest = BnDest()
        private set
    lateinit var adapter: AdapterServiceZip
    /**
     * Stays null until a pick returns and serves as the "destination chosen" check; for hot
     * destinations it holds `hotDestId`, not `dest.id`.
     */
    var destId: Int? = null
        private set

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_zip_query
    }

    override fun initViews() {
        viewModel = ViewModelProviders.of(activity as ServiceQueryActivity).get(ServiceZipViewModel::class.java)

    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        ViewUtils.setOnClick(requireView().findViewById(R.id.tvDest), object : Callback {
            override fun call() {
                // Request code 2003 must match the check in `onActivityResult`, or the picked
                // destination is dropped.
                ARouter
                        .getInstance()
                        .build("/zmrj/DestStationActivityService")
                        .navigation(activity, 2003)
            }
        })

        adapter = AdapterServiceZip(zipList)
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapter

        ViewUtils.setOnClick(requireView().findViewById(R.id.btQuery), object : Callback {
            override fun call() {
                // Both fields lose focus before their text is read.
                requireView().findViewById<ViewClearEditText>(R.id.etZip).clearFocus()
                requireView().findViewById<ViewClearEditText>(R.id.etCity).clearFocus()
                if (destId == null) {
                    ViewUtils.showToast(getString(R.string.select_hot_dest))
                    return
                }
                // A blank city passes when zip has text; a toast appears only when both trim to
                // empty, e.g. city "  " and zip "".
                if (requireView().findViewById<ViewClearEditText>(R.id.etCity).text.toString().trim() == "") {
                    if (requireView().findViewById<ViewClearEditText>(R.id.etZip).text.toString().trim() == "") {
                        ViewUtils.showToast(getString(R.string.input_city))
                        return
                    }
                }
                showLoading(getString(R.string.loading))
                // Sends `dest.destCode` and `dest.id` (not `destId`), then the trimmed zip and
                // city; either may be an empty string.
                viewModel.searchZip(dest.destCode, dest.id, requireView().findViewById<ViewClearEditText>(R.id.etZip).text.toString().trim(), requireView().findViewById<ViewClearEditText>(R.id.etCity).text.toString().trim())

            }
        })


        viewModel.serviceZips.observe(this, object : Observer<List<BnServiceZip>> {
            @SuppressLint("NotifyDataSetChanged")
            override fun onChanged(it: List<BnServiceZip>?) {
                // A null emission keeps the previous results and shows an error toast instead.
                if (it != null) {
                    zipList.clear()
                    zipList.addAll(it)
                    adapter.notifyDataSetChanged()
                } else {
                    ViewUtils.showToast(getString(R.string.data_error))
                }
            }

        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or any other request code leaves `dest` and `destId` unchanged.
        if (requestCode == 2003 && resultCode == Activity.RESULT_OK) {
            // A plain destination uses `id` as `destId`; the cast throws if "data" is missing or
            // is not a `BnDest`.
            if (data?.extras?.getString("type") == "dest") {
                val bean = data?.extras?.getSerializable("data") as BnDest
                requireView().findViewById<TextView>(R.id.tvDest).text = bean.destName
                dest = bean
                destId = dest!!.id
            }
            // A hot destination uses `hotDestId`, so `destId` and `dest.id` can differ; other
            // "type" values are ignored.
            if (data?.extras?.getString("type") == "desthot") {
                val bean = data?.extras?.getSerializable("data") as BnDest
                requireView().findViewById<TextView>(R.id.tvDest).text = bean.destName
                dest = bean
                destId = dest!!.hotDestId
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // `onHiddenChanged` covers the fragment becoming visible again, and `onResume` covers
        // resumes; both set the same flag.
        if (!hidden) {
            CacheManager.getInstance().put("cbquerytag", 1)
        }
    }
    override fun onResume() {
        super.onResume()
        CacheManager.getInstance().put("cbquerytag", 1)
    }
}
