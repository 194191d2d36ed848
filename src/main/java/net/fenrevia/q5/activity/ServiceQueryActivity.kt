/*
 * Hosts four query fragments in one container and switches between them from a four-tab header.
 * bindViewModel creates and adds every fragment through initFragments, binds each tab row to show
 * one fragment and highlight its tab, then starts on the PY fragment at tab 0. Switching only
 * hides and shows fragments, so each one stays attached and keeps its state between tab changes.
 * Activity results go to all four fragments.
 */
package net.fenrevia.q5.activity

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_service_query.*
import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.fragment.ServiceQueryFragment
import net.fenrevia.q5.fragment.ServiceQueryFragment2
import net.fenrevia.q5.fragment.ServiceQueryFragment3
import net.fenrevia.q5.fragment.ServiceZipQueryFragment

@Route(path = "/zmrj/ServiceQueryActivity")
class ServiceQueryActivity : DisposableActivity() {

    /**
     * All four fragments are lateinit and assigned only in initFragments. replaceFragment and
     * onActivityResult touch every one of them, so calling either earlier throws.
     */
    private lateinit var fragmentOil: ServiceQueryFragment
    private lateinit var fragmentPY: ServiceQueryFragment2
    private lateinit var fragmentZZ: ServiceQueryFragment3
    private lateinit var fragmentZip: ServiceZipQueryFragment


    /**
     * Hides every fragment and then shows the chosen one in a single committed transaction, which
     * leaves exactly one visible. The others are hidden but not removed.
     */
    private fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(fragmentPY)
        transaction.hide(fragmentZZ)
        transaction.hide(fragmentOil)
        transaction.hide(fragmentZip)
        transaction.show(fragment)
        transaction.commit()
    }

    private fun initFragments() {
        fragmentPY = ServiceQueryFragment2()
        fragmentZZ = ServiceQueryFragment3()
        fragmentOil = ServiceQueryFragment()
        fragmentZip = ServiceZipQueryFragment()
        // All four fragments share one container; only the PY fragment stays visible at first
        supportFragmentManager.beginTransaction().apply {
            // Fragments already in the container, such as ones the fragment manager restored after
            // recreation, are removed first so the new instances do not stack on top of them.
            supportFragmentManager.fragments.filter { it.id == R.id.frameLayout }.forEach { remove(it) }
            add(R.id.frameLayout, fragmentPY)
            add(R.id.frameLayout, fragmentZZ)
            add(R.id.frameLayout, fragmentOil)
            add(R.id.frameLayout, fragmentZip)
            hide(fragmentOil)
            hide(fragmentZip)
            hide(fragmentZZ)
        }.commit()
    }


    override fun getLayoutId(): Int = R.layout.activity_service_query

    override fun initTitle(view: TextView?) {
        ARouter.getInstance().inject(this)
        view?.text = getString(R.string.service_query)
    }

    override fun bindViewModel() {
        initFragments()

        // Tab rows map to fragments as lyOrder to PY, lyDan to ZZ, lyFee to Zip and lyTrack to
        // Oil, each paired with selectTab index 0 to 3 in that order.
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyOrder), object : Callback {
            override fun call() {
                replaceFragment(fragmentPY)
                selectTab(0)
            }
        })
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyDan), object : Callback {
            override fun call() {
                replaceFragment(fragmentZZ)
                selectTab(1)
            }
        })
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyFee), object : Callback {
            override fun call() {
                replaceFragment(fragmentZip)
                selectTab(2)
            }
        })
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyTrack), object : Callback {
            override fun call() {
                replaceFragment(fragmentOil)
                selectTab(3)
            }
        })
        // Sets the starting state explicitly so the visible fragment and the highlighted tab agree
        // from the start.
        replaceFragment(fragmentPY)

        selectTab(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every fragment receives the result whether or not it is visible, so each one must check
        // requestCode itself.
        fragmentPY.onActivityResult(requestCode, resultCode, data)
        fragmentZZ.onActivityResult(requestCode, resultCode, data)
        fragmentOil.onActivityResult(requestCode, resultCode, data)
        fragmentZip.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Resets all four titles to the default color and hides every underline, then highlights one
     * tab. For example, selectTab(2) colors tvFee with color_primary and shows line3. An index
     * outside 0 to 3 leaves no tab highlighted.
     */
    fun selectTab(index: Int) {
        tvOrder.setTextColor(resources.getColor(R.color.color_default_bg))
        tvDan.setTextColor(resources.getColor(R.color.color_default_bg))
        tvFee.setTextColor(resources.getColor(R.color.color_default_bg))
        tvTrack.setTextColor(resources.getColor(R.color.color_default_bg))
        line1.visibility = View.INVISIBLE
        line2.visibility = View.INVISIBLE
        line3.visibility = View.INVISIBLE
        line4.visibility = View.INVISIBLE
        when (index) {
            0 -> {
                tvOrder.setTextColor(resources.getColor(R.color.color_primary))
                line1.visibility = View.VISIBLE
            }
            1 -> {
                tvDan.setTextColor(resources.getColor(R.color.color_primary))
                line2.visibility = View.VISIBLE
            }
            2 -> {
                tvFee.setTextColor(resources.getColor(R.color.color_primary))
                line3.visibility = View.VISIBLE
            }
            3 -> {
                tvTrack.setTextColor(resources.getColor(R.color.color_primary))
                line4.visibility = View.VISIBLE
            }
        }

    }

}
