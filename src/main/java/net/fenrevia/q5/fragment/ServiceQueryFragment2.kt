/*
 * Lets the user pick a destination on a routed picker screen and enter a city or postal code, then
 * asks the activity-scoped view model to look up remote services and colours one row per carrier
 * from the results. The picker's choice comes back through onActivityResult under request code
 * 1003 and fills dest and destId. The query button does nothing until destId is set and at least
 * one of the two fields is non-blank. Results arrive through the servicesResult LiveData observed
 * in initData, which relies on initViews having assigned viewModel first.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.fragment_service_query2.*
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.ServiceQueryActivity
import net.fenrevia.q5.model.resp.BnDest
import net.fenrevia.q5.model.resp.BnServicePY
import net.fenrevia.q5.viewmodel.RemoteServiceViewModel

@SuppressLint("ValidFragment")
class ServiceQueryFragment2(): ViewModelFragment<RemoteServiceViewModel>() {

    /**
     * Null until a destination is picked, and the query is refused while it is null; holds id for
     * a normal pick but hotDestId for a hot pick.
     */
    var destId: Int? = null
        private set
    /**
     * Starts as an empty BnDest; its destCode is the value sent to the search.
     */
    var dest: BnDest = BnDest()
        private set

    /**
     * Cleared and refilled with the whole list each time a non-null result arrives.
     */
    val services = ArrayList<BnServicePY>()

    override fun initViews() {
        // Scoped to the host activity, so the instance is shared with that ServiceQueryActivity;
        // the cast requires the host to be one.
        viewModel = activity.run {
            ViewModelProviders.of(activity as ServiceQueryActivity).get(RemoteServiceViewModel::class.java)
        }
    }


    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun initData() {
        super.initData()

        ViewUtils.setOnClick(tvDest, object : Callback {
            override fun call() {
                // Request code 1003 must match the check in onActivityResult, or the picked
                // destination is ignored.
                ARouter.getInstance().build("/zmrj/DestStationActivityService")
                        .navigation(activity, 1003)
            }
        })

        ViewUtils.setOnClick(btQuery, object : Callback {
            override fun call() {
                etCity.clearFocus()
                etZip.clearFocus()
                if (destId == null) {
                    ViewUtils.showToast(getString(R.string.please_select_dest_code))
                    return
                }
                // Trimming makes whitespace-only input count as empty; one filled field is enough,
                // so a city of "  " with zip "10001" passes.
                if (etCity.text.toString().trim() == "" && etZip.text.toString().trim() == "") {
                    ViewUtils.showToast(getString(R.string.hint_input_city_code_or_post_code))
                    return
                }
                showLoading(getString(R.string.doing))
                // Both trimmed values are sent, so the field left blank goes as an empty string.
                viewModel.searchRemoteServices(dest.destCode, etCity.text.toString().trim(), etZip.text.toString().trim())
            }
        })

        // Bound to the fragment's lifecycle; a null list shows the no-product toast, while an
        // empty list leaves every row as it was.
        viewModel.servicesResult.observe(this, object : Observer<List<BnServicePY>?> {
            override fun onChanged(it: List<BnServicePY>?) {
                it?.let {
                    services.clear()
                    services.addAll(it)
                    it.forEach {
                        // Rows match on the exact remoteType string, and other types are skipped.
                        // A carrier missing from the list keeps its earlier state, and if a type
                        // appears twice the later entry wins.
                        if (it.remoteType == "DHL") {
                            // "Y" paints the row in the accent colour and shows the level text
                            // followed by zipCodeLevel, so level 2 ends in "2"; any other value
                            // shows na in black.
                            if (it.remote == "Y") {
                                tvDHLTx.setTextColor(activity.resources.getColor(R.color.accent))
                                tvDHL.setTextColor(activity.resources.getColor(R.color.accent))
                                tvDHL.setText(getString(R.string.level) + it.zipCodeLevel)
                            } else {
                                tvDHLTx.setTextColor(activity.resources.getColor(R.color.title_status_black))
                                tvDHL.setTextColor(activity.resources.getColor(R.color.title_status_black))
                                tvDHL.setText(getString(R.string.na))
                            }
                        }

                        if (it.remoteType == "UPS") {
                            if (it.remote == "Y") {
                                tvUPSTx.setTextColor(activity.resources.getColor(R.color.accent))
                                tvUPS.setTextColor(activity.resources.getColor(R.color.accent))
                                tvUPS.setText(getString(R.string.level) + it.zipCodeLevel)
                            } else {
                                tvUPSTx.setTextColor(activity.resources.getColor(R.color.title_status_black))
                                tvUPS.setTextColor(activity.resources.getColor(R.color.title_status_black))
                                tvUPS.setText(getString(R.string.na))
                            }
                        }

                        if (it.remoteType == "FED") {
                            if (it.remote == "Y") {
                                tvFedExTx.setTextColor(activity.resources.getColor(R.color.accent))
                                tvFedEx.setTextColor(activity.resources.getColor(R.color.accent))
                                tvFedEx.setText(getString(R.string.level) + it.zipCodeLevel)
                            } else {
                                tvFedExTx.setTextColor(activity.resources.getColor(R.color.title_status_black))
                                tvFedEx.setTextColor(activity.resources.getColor(R.color.title_status_black))
                                tvFedEx.setText(getString(R.string.na))
                            }
                        }
                        if (it.remoteType == "TNT") {
                            if (it.remote == "Y") {
                                tvTNTTx.setTextColor(activity.resources.getColor(R.color.accent))
                                tvTNT.setTextColor(activity.resources.getColor(R.color.accent))
                                tvTNT.setText(getString(R.string.level) + it.zipCodeLevel)
                            } else {
                                tvTNTTx.setTextColor(activity.resources.getColor(R.color.title_status_black))
                                tvTNT.setTextColor(activity.resources.getColor(R.color.title_status_black))
                                tvTNT.setText(getString(R.string.na))
                            }
                        }

                    }
                } ?: ViewUtils.showToast(getString(R.string.no_product_found))
            }
        })


    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_query2
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed returns from the picker change nothing.
        if (requestCode == 1003 && resultCode == AppCompatActivity.RESULT_OK) {
            //目的地
            if (data?.extras?.getString("type") == "dest") {
                // The picker must put a serialized BnDest under "data".
                val country = data?.extras?.getSerializable("data") as BnDest
                tvDest.setText(country.destName)
                dest = country
                destId = country.id
            }

            //目的地热点
            if (data?.extras?.getString("type") == "desthot") {
                val country = data?.extras?.getSerializable("data") as BnDest
                tvDest.setText(country.destName)
                dest = country
                // A hot pick stores hotDestId, but dest still holds the whole object, so the
                // search uses its destCode either way.
                destId = country.hotDestId
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden)
            // The flag is written both when the fragment is shown again and on every resume.
            CacheManager.getInstance().put("cbquerytag", 1)
    }

    override fun onResume() {
        super.onResume()
        CacheManager.getInstance().put("cbquerytag", 1)
    }
}
