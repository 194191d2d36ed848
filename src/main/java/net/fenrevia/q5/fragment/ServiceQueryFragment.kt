/*
 * Queries fuel rates for ServiceQueryActivity, either unfiltered or from a chosen date and time,
 * and lists the results. It shares the activity's FuelRateViewModel, so loadFuelRates results come
 * back through the fuelRates observer. Two radio buttons act as a pair that switches the date row
 * between a no-op and a date picker. The query button reads that choice and the picked text. The
 * cached cbquerytag is set to 1 whenever the fragment resumes or is shown again.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import java.text.SimpleDateFormat
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.ServiceQueryActivity
import net.fenrevia.q5.adapter.AdapterServiceOil
import net.fenrevia.q5.model.resp.BnServiceOil
import net.fenrevia.q5.viewmodel.FuelRateViewModel

@SuppressLint("ValidFragment")
class ServiceQueryFragment : ViewModelFragment<FuelRateViewModel>() {

    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the same
     * instance stays attached.
     */
    val items = arrayListOf<BnServiceOil>()
    lateinit var adapter: AdapterServiceOil

    override fun getLayoutId(): Int {
        return R.layout.fragment_query
    }

    override fun initViews() {
        viewModel = ViewModelProviders.of(activity as ServiceQueryActivity).get(
            FuelRateViewModel::class.java
        )

    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged", "SimpleDateFormat")
    override fun initData() {
        super.initData()

        // Checking one button unchecks the other. This does not loop, because CompoundButton only
        // notifies listeners when the checked state actually changes.
        requireView().findViewById<RadioButton>(R.id.ra1).setOnCheckedChangeListener { buttonView, isChecked ->
            requireView().findViewById<RadioButton>(R.id.ra2).isChecked = !isChecked
            if (isChecked) {
                // Clearing the picked text means that returning to the date filter requires a new
                // pick.
                requireView().findViewById<TextView>(R.id.tvChoose).text = ""
                // Without a date filter the date row does nothing when tapped
                ViewUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.lyChoose)) {
                }
            }
        }

        requireView().findViewById<RadioButton>(R.id.ra2).setOnCheckedChangeListener { buttonView, isChecked ->
            requireView().findViewById<RadioButton>(R.id.ra1).isChecked = !isChecked
            if (isChecked) {
                // Installs the picker on the date row only while the date filter is selected, and
                // selecting ra1 replaces this handler.
                ViewUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.lyChoose)) {
                    val builder = CardDatePickerDialog.builder(activity)
                    builder.setTitle(activity.getString(R.string.choose_time))
                    builder.setThemeColor(activity.resources.getColor(R.color.tab_text_selected))
                    builder.setOnChoose(listener = object : CardDatePickerDialog.OnChooseListener {
                        override fun onChoose(millisecond: Long) {
                            // Minute precision: a pick at 14:05:37 shows 14:05, and the seconds
                            // are lost when the text is parsed back for the query.
                            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                            requireView().findViewById<TextView>(R.id.tvChoose).text =
                                format.format(millisecond)
                        }
                    })
                    builder.build().show()
                }
            }
        }

        adapter = AdapterServiceOil(items)
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapter

        ViewUtils.setOnClick(requireView().findViewById<Button>(R.id.btQuery)) {
            val check = requireView().findViewById<RadioButton>(R.id.ra1).isChecked
            // With no date filter, an empty string is sent as the query time.
            if (check) {
                showLoading(getString(R.string.tip_loading))
                viewModel.loadFuelRates("")
            } else {
                // An empty date field blocks the query with a toast, before any loading indicator
                // is shown.
                if (requireView().findViewById<TextView>(R.id.tvChoose).text.toString() == "") {
                    ViewUtils.showToast(getString(R.string.tip_choose_day))
                } else {
                    showLoading(getString(R.string.tip_loading))
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    // The time sent is the parsed text as epoch milliseconds in the device's
                    // default time zone, passed as a decimal string.
                    val da = format.parse(
                        requireView().findViewById<TextView>(R.id.tvChoose)
                            .text.toString()
                    )
                    viewModel.loadFuelRates(da?.time.toString())
                }
            }


        }

        // A null result keeps the previous list and only shows the no-result toast.
        viewModel.fuelRates.observe(this, Observer {
            if (it != null) {

                items.clear()
                items.addAll(it)
                adapter.notifyDataSetChanged()
            } else {
                ViewUtils.showToast(getString(R.string.tip_no_query))
            }
        })

    }

    /**
     * Showing a hidden fragment does not call onResume, so the flag is also set here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            CacheManager.getInstance().putInt("cbquerytag", 1)
        }
    }

    override fun onResume() {
        super.onResume()
        CacheManager.getInstance().putInt("cbquerytag", 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
