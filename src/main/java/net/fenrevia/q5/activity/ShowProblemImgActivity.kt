/*
 * Shows order attachments in a read-only swipeable pager whose title gives the position. ARouter
 * injection in initTitle fills itemList and pageIndex. bindViewModel then uses them to build the
 * adapter, open the chosen page and follow later swipes. There is no deletion and no result
 * returned to the caller.
 */
package net.fenrevia.q5.activity

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.FujianImagePagerAdapter
import net.fenrevia.q5.model.resp.BnOrderDetailFujian

@Route(path = "/zmrj/ShowProblemImgActivity")
class ShowProblemImgActivity : DisposableActivity() {
    @JvmField
    @Autowired(name = "list")
    var itemList: ArrayList<BnOrderDetailFujian> = ArrayList()

    @JvmField
    @Autowired(name = "index")
    var pageIndex: Int = 0

    lateinit var adapter: FujianImagePagerAdapter

    override fun getLayoutId(): Int = R.layout.activity_show_problem_img

    override fun initTitle(view: TextView?) {
        view?.text = getString(R.string.pick_photo_title)
        ARouter.getInstance().inject(this)
    }

    override fun bindViewModel() {
        // With an empty list no adapter is built, adapter stays uninitialised and the title keeps
        // the text set in initTitle.
        if (itemList.isNotEmpty()) {
            val toolbarTitle: TextView = findViewById(R.id.librootToolbarTitle)
            // Index 0 of 4 attachments shows positions 1 and 4.
            toolbarTitle.text = getString(R.string.pick_photo_index, pageIndex + 1, itemList.size)
            adapter = FujianImagePagerAdapter(this, itemList)
            findViewById<ViewPager>(R.id.pro_viewpager).adapter = adapter
            findViewById<ViewPager>(R.id.pro_viewpager).currentItem = pageIndex
            findViewById<ViewPager>(R.id.pro_viewpager).addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        findViewById<TextView>(R.id.librootToolbarTitle).text = getString(R.string.pick_photo_index, position + 1, itemList.size)
                        // pageIndex only mirrors the selected page.
                        pageIndex = position
                    }
                })
        }
    }

}
