/*
 * Shows a read-only list of BnPickMesTrack items in a linear layout. The adapter gets no click
 * listener, so rows do nothing when tapped. The close button is the only control.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterPickTrack
import net.fenrevia.q5.model.resp.BnPickMesTrack

class PickTrackDialog(ctx: Context, private val items: List<BnPickMesTrack>) : BaseDialog(ctx) {


    lateinit var adapter: AdapterPickTrack


    override fun initViews() {

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd)) {
            dismiss()
        }


        findViewById<RecyclerView>(R.id.gvList).apply {
            layoutManager = LinearLayoutManager(this@PickTrackDialog.context)
            this@PickTrackDialog.adapter = AdapterPickTrack(items)
            adapter = this@PickTrackDialog.adapter
        }

    }

    override fun getLayoutId() = R.layout.dialog_pick_track
}
