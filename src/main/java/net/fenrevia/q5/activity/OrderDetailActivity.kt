/*
 * Shows one order across six tabbed fragments stacked in a single container, switching among them
 * by hiding and showing rather than replacing. The order arrives as the "bean" intent extra and is
 * injected into orderBean. bindViewModel wires the six tab rows, builds the fragments and marks
 * the first tab selected. Each tab click runs showOnlyFragment for its fragment and selectTab for
 * its index, which recolours the headers and hands orderBean to that fragment. The header action
 * is visible only on the problem tab and opens problem registration for the order's jobno.
 */
package net.fenrevia.q5.activity

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.fragment.OrderAttachmentFragment
import net.fenrevia.q5.fragment.OrderDetailDanFragment
import net.fenrevia.q5.fragment.OrderDetailFragment
import net.fenrevia.q5.fragment.OrderFeeFragment
import net.fenrevia.q5.fragment.OrderProblemFragment
import net.fenrevia.q5.fragment.OrderTrackFragment
import net.fenrevia.q5.model.resp.BnOrderRespBean

@Route(path = "/zmrj/OrderDetailActivity")
class OrderDetailActivity : DisposableActivity() {

    /**
     * Assigned only in initFragments; reading any of these before it runs throws
     * UninitializedPropertyAccessException, and onActivityResult reads all six.
     */
    private lateinit var  fragmentDetail: OrderDetailFragment;
    private lateinit var  fragmentDetailDan: OrderDetailDanFragment;
    private lateinit var  fragmentDetailFee: OrderFeeFragment;
    private lateinit var  fragmentDetailTrack: OrderTrackFragment;
    private lateinit var  fragmentDetailFujian: OrderAttachmentFragment;
    private lateinit var  fragmentDetailPro: OrderProblemFragment;

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initTitle(title: TextView?) {
        // Fills orderBean from the intent through the generated injector; fragments built
        // afterwards get whichever bean the field holds at that moment.
        ARouter.getInstance().inject(this)
        title?.text = getString(R.string.order_detail);
    }

    @JvmField
    @Autowired(name = "bean")
    var orderBean= BnOrderRespBean();

    override fun bindViewModel() {

        // Tab indices are fixed by these handlers: 0 order, 1 Dan, 2 fee, 3 track, 4 Fujian, 5
        // problem; the branches in selectTab must use the same numbering.
        ViewUtils.setOnClick(find<RelativeLayout>(R.id.lyOrder), object : Callback {
            override fun call() {
                showOnlyFragment(fragmentDetail)
                selectTab(0)
            }
        })
        ViewUtils.setOnClick(find<RelativeLayout>(R.id.lyDan), object : Callback {
            override fun call() {
                showOnlyFragment(fragmentDetailDan)
                selectTab(1)
            }
        })
        ViewUtils.setOnClick(find<RelativeLayout>(R.id.lyFee), object : Callback {
            override fun call() {
                showOnlyFragment(fragmentDetailFee)
                selectTab(2)
            }
        })
        ViewUtils.setOnClick(find<RelativeLayout>(R.id.lyTrack), object : Callback {
            override fun call() {
                showOnlyFragment(fragmentDetailTrack)
                selectTab(3)
            }
        })
        ViewUtils.setOnClick(find<RelativeLayout>(R.id.lyFujian), object : Callback {
            override fun call() {
                showOnlyFragment(fragmentDetailFujian)
                selectTab(4)
            }
        })
        ViewUtils.setOnClick(find<RelativeLayout>(R.id.lyProblem), object : Callback {
            override fun call() {
                showOnlyFragment(fragmentDetailPro)
                selectTab(5)
            }
        })

        // resetTabs highlights tab 0 to match initFragments, which leaves fragmentDetail as the
        // visible fragment.
        initFragments();
        resetTabs();

        // Visible only while the problem tab is selected; passes the order's jobno to problem
        // registration.
        ViewUtils.setOnClick(find<TextView>(R.id.tvRight), object : Callback {
            override fun call() {
                ARouter.getInstance().build("/zmrj/ProblemRegActivity")
                    .withString("jobno", orderBean.jobno)
                    .navigation()
            }
        })

    }

    /**
     * The view type comes from the type argument at each call, e.g. find<TextView>; asking for a
     * type the view is not fails with ClassCastException where the result is used.
     */
    private fun <T : View> find(id: Int): T = findViewById(id)

    /**
     * Builds a fresh set of six fragments on each call; only the order fragment gets orderBean at
     * construction, the others receive it when their tab is selected.
     */
    private fun initFragments(){
        fragmentDetail= OrderDetailFragment(orderBean);
        fragmentDetailDan= OrderDetailDanFragment();
        fragmentDetailTrack= OrderTrackFragment();
        fragmentDetailFujian= OrderAttachmentFragment();
        fragmentDetailFee= OrderFeeFragment();
        fragmentDetailPro=OrderProblemFragment();

        supportFragmentManager.beginTransaction().apply {
            // Removes whatever the manager already holds in R.id.frame, so repeated runs leave
            // exactly six fragments there instead of stacking duplicates.
            supportFragmentManager.fragments.filter { it.id == R.id.frame }.forEach { remove(it) }
            add(R.id.frame, fragmentDetail)
            add(R.id.frame, fragmentDetailDan)
            add(R.id.frame, fragmentDetailTrack)
            add(R.id.frame,fragmentDetailFee)
            add(R.id.frame,fragmentDetailFujian)
            add(R.id.frame,fragmentDetailPro)

            // All six stay added and only their visibility changes, so each keeps its state across
            // tab switches; the order fragment starts visible.
            hide(fragmentDetailTrack)
            hide(fragmentDetailFee)
            hide(fragmentDetailFujian)
            hide(fragmentDetailDan)
            hide(fragmentDetailPro)
            show(fragmentDetail)
        }.commit()
    }

    /**
     * Every fragment is hidden first, so when fragment is one of the six exactly one is visible
     * afterwards; commit schedules the change rather than applying it at once.
     */
    private fun showOnlyFragment(fragment: Fragment){
        supportFragmentManager.beginTransaction().apply {
            hide(fragmentDetail)
            hide(fragmentDetailDan)
            hide(fragmentDetailTrack)
            hide(fragmentDetailFee)
            hide(fragmentDetailFujian)
            hide(fragmentDetailPro)
            show(fragment)
        }.commit()
    }

    /**
     * Resets every header to grey with no underline and hides tvRight, then highlights position
     * and pushes orderBean into that tab's fragment. A position outside 0..5 leaves all tabs grey
     * and updates no fragment.
     */
    fun selectTab(position:Int){
        find<TextView>(R.id.tvOrder).setTextColor(resources.getColor(R.color.gray_2))
        find<TextView>(R.id.tvDan).setTextColor(resources.getColor(R.color.gray_2))
        find<TextView>(R.id.tvFee).setTextColor(resources.getColor(R.color.gray_2))
        find<TextView>(R.id.tvTrack).setTextColor(resources.getColor(R.color.gray_2))
        find<TextView>(R.id.tvFujian).setTextColor(resources.getColor(R.color.gray_2))
        find<TextView>(R.id.tvProblem).setTextColor(resources.getColor(R.color.gray_2))

        find<View>(R.id.line1).visibility=View.INVISIBLE
        find<View>(R.id.line2).visibility=View.INVISIBLE
        find<View>(R.id.line3).visibility=View.INVISIBLE
        find<View>(R.id.line4).visibility=View.INVISIBLE
        find<View>(R.id.line5).visibility=View.INVISIBLE
        find<View>(R.id.line6).visibility=View.INVISIBLE
        // Hidden on every call and shown again only in branch 5.
        find<TextView>(R.id.tvRight).visibility=View.GONE


        when(position) {
            0 -> {
                find<TextView>(R.id.tvOrder).setTextColor(resources.getColor(R.color.colorAccent))
                fragmentDetail.updateOrder(orderBean)
                find<View>(R.id.line1).visibility=View.VISIBLE
            }
            1 -> {
                find<TextView>(R.id.tvDan).setTextColor(resources.getColor(R.color.colorAccent))
                fragmentDetailDan.selectOrder(orderBean)
                find<View>(R.id.line2).visibility=View.VISIBLE
            }

            2 -> {
                find<TextView>(R.id.tvFee).setTextColor(resources.getColor(R.color.colorAccent))
                fragmentDetailFee.bindOrder(orderBean)
                find<View>(R.id.line3).visibility=View.VISIBLE
            }
            3 -> {
                find<TextView>(R.id.tvTrack).setTextColor(resources.getColor(R.color.colorAccent))
                fragmentDetailTrack.loadOrder(orderBean)
                find<View>(R.id.line4).visibility=View.VISIBLE

            }

            4 -> {
                find<TextView>(R.id.tvFujian).setTextColor(resources.getColor(R.color.colorAccent))
                // The attachment and problem fragments take the bean by property assignment, while
                // the other four expose a method for it.
                fragmentDetailFujian.orderBean = orderBean
                find<View>(R.id.line5).visibility=View.VISIBLE
            }
            5 -> {
                find<TextView>(R.id.tvProblem).setTextColor(resources.getColor(R.color.colorAccent))
                fragmentDetailPro.order = orderBean
                find<View>(R.id.line6).visibility=View.VISIBLE
                find<TextView>(R.id.tvRight).visibility=View.VISIBLE
            }

        }

    }

    /**
     * Performs the same reset as selectTab but highlights tab 0 without calling updateOrder,
     * because fragmentDetail already received orderBean in its constructor.
     */
    fun resetTabs(){
        find<TextView>(R.id.tvOrder).setTextColor(resources.getColor(R.color.gray_2))
        find<TextView>(R.id.tvDan).setTextColor(resources.getColor(R.color.gray_2))
        find<TextView>(R.id.tvFee).setTextColor(resources.getColor(R.color.gray_2))
        find<TextView>(R.id.tvTrack).setTextColor(resources.getColor(R.color.gray_2))
        find<TextView>(R.id.tvFujian).setTextColor(resources.getColor(R.color.gray_2))
        find<TextView>(R.id.tvProblem).setTextColor(resources.getColor(R.color.gray_2))

        find<View>(R.id.line1).visibility=View.INVISIBLE
        find<View>(R.id.line2).visibility=View.INVISIBLE
        find<View>(R.id.line3).visibility=View.INVISIBLE
        find<View>(R.id.line4).visibility=View.INVISIBLE
        find<View>(R.id.line5).visibility=View.INVISIBLE
        find<View>(R.id.line6).visibility=View.INVISIBLE
        find<TextView>(R.id.tvRight).visibility=View.GONE


        find<TextView>(R.id.tvOrder).setTextColor(resources.getColor(R.color.colorAccent))
        find<View>(R.id.line1).visibility=View.VISIBLE

    }




    /**
     * Forwards every result to all six fragments, whichever one started the request, so each
     * fragment must check requestCode itself and ignore results that are not its own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragmentDetail.onActivityResult(requestCode, resultCode, data)
        fragmentDetailDan.onActivityResult(requestCode, resultCode, data)
        fragmentDetailTrack.onActivityResult(requestCode, resultCode, data)
        fragmentDetailFee.onActivityResult(requestCode, resultCode, data)
        fragmentDetailFujian.onActivityResult(requestCode, resultCode, data)
        fragmentDetailPro.onActivityResult(requestCode, resultCode, data)

    }

}
