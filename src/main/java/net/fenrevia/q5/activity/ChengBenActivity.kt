/*
 * Hosts the cost query screen, where a product query fragment and a second query fragment share
 * one container and only one is shown at a time. bindViewModel reads the cached permission list,
 * keeps only the two codes that grant these queries, builds both fragments and picks which to
 * show. With more than one kept code, a tab bar lets the user switch, starting on the tab saved
 * under cbquerytag. With one kept code, the tab bar is hidden and the title names the single
 * query.
 */
package net.fenrevia.q5.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON

import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.fragment.ProductQueryFragment
import net.fenrevia.q5.fragment.QueryFragment

//成本查询容器
@Route(path = "/zmrj/ChengBenActivity")
class ChengBenActivity : DisposableActivity() {
    private lateinit var cpFragment: ProductQueryFragment
    private lateinit var qdFragment: QueryFragment
    /**
     * Holds only the kept permission codes, in cached order; a code listed twice in the cache is
     * kept twice.
     */
    private var permissions= ArrayList<String>()
    override fun getLayoutId(): Int {
        return R.layout.activity_chengben
    }

    override fun initTitle(tv: TextView?) {
        ARouter.getInstance().inject(this)
        tv?.text = getString(R.string.zmrj_cb_query)
    }

    override fun bindViewModel() {
        // The cache holds the permission list as a JSON array of strings.
        val tempList:List<String> = JSON.parseArray(CacheManager.getInstance().getString("user_permission"),String::class.java)
        permissions.clear();
        if (tempList.isNotEmpty()){
            for (per in tempList){
                if (per == "MMSAPP-PRD-006-001"){
                    permissions.add(per)
                }
                if (per == "MMSAPP-PRD-006-002"){
                    permissions.add(per)
                }
            }
        }
        // Must run before any switchFragment call, because both fragment fields are lateinit and
        // are set there.
        initFragments()

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyDP),object :Callback{
            override fun call() {
                switchFragment(cpFragment)
                updateTabColors(0)
            }
        } )
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyWJ),object :Callback{
            override fun call() {
                switchFragment(qdFragment)
                updateTabColors(1)
            }
        } )

        // Tab 0 is shown first; the branch below may replace it.
        switchFragment(cpFragment)
        updateTabColors(0)
        // Counts kept codes, not distinct ones, so two copies of the same code also show the tab
        // bar.
        if (permissions.size>1){
            val tm: LinearLayout = findViewById(R.id.lyTab)
            tm.visibility=View.VISIBLE
            // Only 0 and 1 change the choice; any other stored value leaves tab 0 from above.
            val tag= CacheManager.getInstance().getInt("cbquerytag",0)
            if (tag==0){
                switchFragment(cpFragment)
                updateTabColors(0)
            }else if (tag==1){
                switchFragment(qdFragment)
                updateTabColors(1)
            }
        }else{
            val tm: LinearLayout = findViewById(R.id.lyTab)
            tm.visibility=View.GONE
            // With a single kept code, the matching fragment is shown and the title replaces the
            // tab bar.
            if (permissions[0]=="MMSAPP-PRD-006-001"){
                switchFragment(cpFragment)
                findViewById<TextView>(R.id.librootToolbarTitle)?.text=getString(R.string.current_query_cp)
            }
            if (permissions[0]=="MMSAPP-PRD-006-002"){
                switchFragment(qdFragment)
                findViewById<TextView>(R.id.librootToolbarTitle)?.text=getString(R.string.current_query_qh)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both fragments receive every result, whichever one is visible, so each must tell its own
        // requests apart by request code.
        cpFragment.onActivityResult(requestCode, resultCode, data)
        qdFragment.onActivityResult(requestCode, resultCode, data)
    }


    private fun initFragments() {
        cpFragment= ProductQueryFragment()
        qdFragment=QueryFragment()
        supportFragmentManager.beginTransaction().apply {
            // Removing fragments already in the container in the same transaction keeps the new
            // pair from stacking on top of older ones.
            supportFragmentManager.fragments.filter { it.id == R.id.cl_main }.forEach { remove(it) }
            add(R.id.cl_main,cpFragment)
            add(R.id.cl_main,qdFragment)
            // Both fragments stay attached and switching only toggles visibility, so each keeps
            // its state while hidden.
            hide(qdFragment)
            commit()
        }
    }

    private fun switchFragment(selectedFragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            // Hiding both first makes the call work whichever fragment was shown before.
            hide(cpFragment)
            hide(qdFragment)
            show(selectedFragment)
            commit()
        }
    }

    fun updateTabColors(tabIndex: Int) {
        // Both labels are reset to the divider color before the chosen one gets the primary color;
        // an index other than 0 or 1 leaves both reset.
        findViewById<TextView>(R.id.tvDP).setTextColor(resources.getColor(R.color.color_divider))
        findViewById<TextView>(R.id.tvWJ).setTextColor(resources.getColor(R.color.color_divider))

        when (tabIndex) {
            0 ->{
                findViewById<TextView>(R.id.tvDP).setTextColor(resources.getColor(R.color.colorPrimary))
            }
            1 ->{
                findViewById<TextView>(R.id.tvWJ).setTextColor(resources.getColor(R.color.colorPrimary))
            }

        }
    }

}
