/*
 * Full-screen pager over images passed in through ARouter, with a button that asks
 * PkbillFileViewModel to delete the current image. initTitle injects the list, index and id before
 * bindViewModel builds the pager. The page listener keeps currentIndex on the visible page, and
 * when fileOk fires that image is removed locally and the adapter refreshed.
 */
package net.fenrevia.q5.activity

import android.content.DialogInterface
import android.widget.TextView
import androidx.lifecycle.Observer

import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_show_photo.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.FileImagePagerAdapter
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.viewmodel.PkbillFileViewModel

@Route(path = "/zmrj/ShowActivity")
class ShowActivity : ViewModelActivity<PkbillFileViewModel>() {

    /**
     * Filled from the "list" extra by ARouter.inject in initTitle and passed to the adapter. The
     * adapter is refreshed after entries are removed here.
     */
    @Autowired(name = "list")
    @JvmField
    var imageList = arrayListOf<BnUpImgFilePram>()

    @Autowired(name = "index")
    @JvmField
    var currentIndex = 0

    @Autowired(name = "id")
    @JvmField
    var itemId = 0

    lateinit var adapter: FileImagePagerAdapter

    override fun initTitle(view: TextView?) {
        view?.text = getString(R.string.screenshot)
        ARouter.getInstance().inject(this)
        viewModel = androidx.lifecycle.ViewModelProviders.of(this)
            .get(PkbillFileViewModel::class.java)
    }

    override fun bindViewModel() {
        super.bindViewModel()
        if (imageList.isNotEmpty()) {
            // The title shows the one-based position and the total. For example, index 0 of 3
            // images passes 1 and 3 to print_current_info.
            findViewById<TextView>(R.id.librootToolbarTitle).text = getString(
                R.string.print_current_info, currentIndex + 1,
                imageList.size
            )
            adapter = FileImagePagerAdapter(this, imageList)
            pro_viewpager.adapter = adapter
            pro_viewpager.setCurrentItem(currentIndex)
            pro_viewpager.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    arg0: Int,
                    arg1: Float,
                    arg2: Int
                ) {

                }

                override fun onPageScrollStateChanged(arg0: Int) {

                }

                override fun onPageSelected(arg0: Int) {
                    findViewById<TextView>(R.id.librootToolbarTitle).text = getString(
                        R.string.print_current_info, arg0 + 1,
                        imageList.size
                    )
                    // Kept in step with the visible page so the delete request and the fileOk
                    // removal both target the image on screen.
                    currentIndex = arg0
                }
            })
        }
        viewModel.fileOk.observe(this, Observer {
            // Runs after the view model reports a successful delete and removes the entry at
            // currentIndex from the local list.
            imageList.remove(imageList[currentIndex])
            adapter.notifyDataSetChanged()
        })

        ViewUtils.setOnClick(imLog,object :Callback{
            override fun call() {
                // The single remaining image cannot be deleted; a toast is shown instead.
                if (imageList.size!=1) {
                    showDismissDialog(
                        null,
                        "是否删除当前图片",
                        "取消",
                        "确定",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, which: Int) {
                                showLoading(getString(R.string.deal_inner))
                                // Sends the injected itemId together with the current image's own
                                // id, after showing a loading indicator.
                                viewModel.loadPkbillFile(itemId, imageList[currentIndex].id)
                            }
                        })
                }else{
                    ViewUtils.showToast(getString(R.string.no_del))
                }
            }
        })
    }


    override fun getLayoutId(): Int = R.layout.activity_show_photo
}
