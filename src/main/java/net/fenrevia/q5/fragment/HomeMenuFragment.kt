/*
 * Builds two home-screen menu grids from the role menu tree cached under "user_roles". The
 * children of the "MMSAPP-OPS" root are collected first, then split by their own menuNo into an
 * out group (A) and an in group (B). Each group hides its layout when empty and is sorted by
 * intSort when it has more than one entry. Each non-empty group gets a four-column grid whose item
 * clicks route to the menu's strRoute with its menuNo attached. All three lists are fields cleared
 * at the start of initData, so a repeated call rebuilds them from the cache instead of appending.
 */
package net.fenrevia.q5.fragment

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.fragment_home_menu.*
import net.fenrevia.libroot.base.DisposableFragment
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterHomeGrid
import net.fenrevia.q5.model.resp.BnInfoMenu

class HomeMenuFragment : DisposableFragment() {

    /**
     * Holds the direct children of each "MMSAPP-OPS" root entry; it is an intermediate list from
     * which the A and B groups are taken.
     */
    private val opsMenus = arrayListOf<BnInfoMenu>()
    private val inMenus = arrayListOf<BnInfoMenu>()
    private val outMenus = arrayListOf<BnInfoMenu>()

    override fun getLayoutId() = R.layout.fragment_home_menu

    override fun initData() {
        // Parses the cached role menu tree as a JSON array of BnInfoMenu nodes.
        val listSimple = JSON.parseArray(CacheManager.getInstance().getString("user_roles"), BnInfoMenu::class.java)
        inMenus.clear()
        outMenus.clear()
        opsMenus.clear()
        if (!listSimple.isEmpty()) {
            // If several roots carry "MMSAPP-OPS", their children are concatenated in list order.
            listSimple.forEach {
                if (it.menuNo == "MMSAPP-OPS") {
                    opsMenus.addAll(it.children)
                }
            }
        }
        // Children of MMSAPP-OPS are split into the out (A) and in (B) groups
        opsMenus.forEach {
            if (it.menuNo == "MMSAPP-OPS-A") {
                outMenus.addAll(it.children)
            }
            if (it.menuNo == "MMSAPP-OPS-B") {
                inMenus.addAll(it.children)
            }
        }
        // Each section's visibility follows its list: an empty group hides its whole layout, and
        // no grid is set up for it below.
        if (outMenus.size == 0)
            lySHowOut.visibility = View.GONE
        else
            lySHowOut.visibility = View.VISIBLE
        if (inMenus.size == 0)
            lySHowIn.visibility = View.GONE
        else
            lySHowIn.visibility = View.VISIBLE
        // Sorting happens before the adapter is built, so click position i indexes the same sorted
        // order that the grid shows.
        if (outMenus.size > 1)
            outMenus.sortWith(MenuSortComparatorA())
        if (inMenus.size > 1)
            inMenus.sortWith(MenuSortComparatorB())
        if (outMenus.size != 0) {
            // The click listener reads outMenus[i] when the click happens, from the same list the
            // adapter displays.
            AdapterHomeGrid(activity, outMenus).let { adapter ->
                adapter.setOnItemClickListener { _, _, i ->
                    try {
                        ARouter.getInstance().build(outMenus[i].strRoute).withString("menuNo", outMenus[i].menuNo).navigation()
                    } catch (e: Exception) {
                        ViewUtils.showToast(R.string.temp_no_open)
                        e.printStackTrace()
                    }
                }
                // Four items per row; for example, six menus give one row of four and a second row
                // of two.
                rvHomeGridOut.layoutManager = androidx.recyclerview.widget.GridLayoutManager(activity, 4)
                rvHomeGridOut.adapter = adapter
            }
        }
        if (inMenus.size != 0) {
            // Same setup as the out grid, applied to the in group.
            AdapterHomeGrid(activity, inMenus).let { adapter ->
                adapter.setOnItemClickListener { _, _, i ->
                    try {
                        ARouter.getInstance().build(inMenus[i].strRoute).withString("menuNo", inMenus[i].menuNo).navigation()
                    } catch (e: Exception) {
                        ViewUtils.showToast(R.string.temp_no_open)
                        e.printStackTrace()
                    }
                }
                rvHomeGridIn.layoutManager = androidx.recyclerview.widget.GridLayoutManager(activity, 4)
                rvHomeGridIn.adapter = adapter
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
