/*
 * Test screen that groups hard-coded parcel sizes when a button is tapped. bindViewModel puts into
 * pcs5 five pieces of weight 2 and three of weight 3, all sized 1 by 1 by 1 with one piece each.
 * The tap merges runs of consecutive equal sizes into pcs6 and shows the number of groups in a
 * toast.
 */
package net.fenrevia.q5.activity

import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.pram.BnCreateBillSizePram
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.viewmodel.PlaceholderViewModel
import java.math.BigDecimal

@Route(path = "/zmrj/TestActivity")
class TestActivity: ViewModelActivity<PlaceholderViewModel>() {
    private var pcs: MutableList<BnCreateBillSizePram> = mutableListOf()
    private val bean = BnDestFBA()
    override fun getLayoutId(): Int = R.layout.activity_test

    override fun initTitle(view: TextView?) {
        ARouter.getInstance().inject(this)
        view?.text = getString(R.string.test_title)
        viewModel = ViewModelProviders.of(this).get(PlaceholderViewModel::class.java)
    }

    override fun bindViewModel() {
        super.bindViewModel()
        // pcs6 is created once and not cleared between taps, so each later tap builds on the
        // previous groups.
        var pcs5: MutableList<BnCreateBillSizePram> = mutableListOf()
        var pcs6: MutableList<BnCreateBillSizePram> = mutableListOf()
        for (i in 0..4) {
            val pcs = BnCreateBillSizePram()
            // == on BigDecimal calls equals, which also compares scale; these double-built values
            // all have scale 0, so equal weights match.
            pcs.weig = BigDecimal(2.0)
            pcs.long = BigDecimal(1.0)
            pcs.kuan = BigDecimal(1.0)
            pcs.gao = BigDecimal(1.0)
            pcs.pcs = 1
            pcs5.add(pcs)
        }
        for (i in 0..2) {
            val pcs = BnCreateBillSizePram()
            pcs.weig = BigDecimal(3.0)
            pcs.long = BigDecimal(1.0)
            pcs.kuan = BigDecimal(1.0)
            pcs.gao = BigDecimal(1.0)
            pcs.pcs = 1
            // The weight-3 pieces also go into pcs5, after the five weight-2 ones.
            pcs5.add(pcs)
        }

        ViewUtils.setOnClick(findViewById<ImageButton>(R.id.layout_query), object : Callback {
            override fun call() {
                // 与最后加入的尺寸相同则累加件数，否则作为新尺寸加入
                var index = 0
                // Each piece is compared only with the group at index, the most recently added
                // one, so equal sizes that are not adjacent become separate groups.
                for (a in pcs5) {
                    if (pcs6.isEmpty()) {
                        pcs6.add(a)
                    } else {
                        val value = pcs6[index]
                        if (a.gao == value.gao && a.kuan == value.kuan && a.long == value.long && a.weig == value.weig) {
                            // pcs6 holds the same objects as pcs5, so this count change also shows
                            // up on the piece in pcs5.
                            value.pcs += 1
                        } else {
                            pcs6.add(a)
                            index++
                        }
                    }

                }
                // On the first tap this shows 2: one group with pcs 5 for the weight-2 pieces and
                // one with pcs 3 for the weight-3 pieces.
                ViewUtils.showToast("${pcs6.size}")
            }
        })

    }
}
