/*
 * Shows picked images in a swipeable pager, lets the user delete the one on screen, and hands the
 * remaining list back to the caller. initTitle fills the routed fields through ARouter injection
 * and creates the view model. bindViewModel builds the pager from imageList and keeps pageIndex
 * equal to the visible page, so each deletion removes the image at that index from the same list
 * the adapter shows. Both the back key and the toolbar home button return the list under "ids"
 * with RESULT_OK.
 */
package net.fenrevia.q5.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.SignedImagePagerAdapter
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.viewmodel.PkbillFileViewModel

@Route(path = "/zmrj/ShowCreateImgActivity")
class ShowCreateImgActivity : ViewModelActivity<PkbillFileViewModel>() {

    @JvmField
    @Autowired(name = "list")
    var imageList: ArrayList<BnUpImgFilePram> = ArrayList()

    @JvmField
    @Autowired(name = "index")
    var pageIndex: Int = 0

    /**
     * Any value other than 1 leaves the delete button visible.
     */
    @JvmField
    @Autowired(name = "type")
    var viewType: Int = 0//为1时隐藏删除按钮

    /**
     * Assigned only in bindViewModel when imageList has items.
     */
    lateinit var adapter: SignedImagePagerAdapter

    override fun getLayoutId(): Int = R.layout.activity_show_photo

    override fun initTitle(view: TextView?) {
        view?.text = getString(R.string.pick_photo_title)
        // Fills imageList, pageIndex and viewType from the intent, which bindViewModel then reads.
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(PkbillFileViewModel::class.java)
    }

    override fun bindViewModel() {
        super.bindViewModel()
        if (imageList.isNotEmpty()) {
            val toolbarTitle: TextView = findViewById(R.id.librootToolbarTitle)
            // The title counts from one: pageIndex 0 with 3 images passes 1 and 3.
            toolbarTitle.text = getString(R.string.pick_photo_index, pageIndex + 1, imageList.size)
            adapter = SignedImagePagerAdapter(this, imageList)
            findViewById<ViewPager>(R.id.pro_viewpager).adapter = adapter
            findViewById<ViewPager>(R.id.pro_viewpager).currentItem = pageIndex
            findViewById<ViewPager>(R.id.pro_viewpager).addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        findViewById<TextView>(R.id.librootToolbarTitle).text = getString(R.string.pick_photo_index, position + 1, imageList.size)
                        // Deletions use pageIndex to choose which image to remove, so it must
                        // follow the selected page.
                        pageIndex = position
                    }
                })
        }
        // Each fileOk value removes the image on the current page from the shared list and
        // refreshes the pager.
        viewModel.fileOk.observe(this, Observer {
            imageList.remove(imageList[pageIndex])
            adapter.notifyDataSetChanged()
        })
        if (viewType == 1) {
            findViewById<ImageView>(R.id.imLog).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.imLog).visibility = View.VISIBLE
        }
        ViewUtils.setOnClick(findViewById<ImageView>(R.id.imLog), object : Callback {
            override fun call() {
                // With a single image left, deletion is refused with a toast, so this button
                // cannot empty the list.
                if (imageList.size != 1) {
                    // On confirm, the current page's image is removed; with 3 images at pageIndex
                    // 2, the third goes and 2 remain.
                    showDismissDialog(null,"是否删除当前图片","取消", "确定",DialogInterface.OnClickListener { dialog, which ->
                        imageList.remove(imageList[pageIndex])
                        adapter.notifyDataSetChanged()
                    })
                } else {
                    ViewUtils.showToast(getString(R.string.pick_photo_keep_one))
                }
            }
        })
    }

    /**
     * 返回时带回剩余的图片列表
     */
    override fun onBackPressed() {
        val intent = Intent()
        // The caller receives the list after any deletions, not the list it passed in.
        intent.putExtra("ids", imageList)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            android.R.id.home -> {
                // Same result as the back key, but this path finishes the activity directly.
                val intent = Intent()
                intent.putExtra("ids", imageList)
                setResult(Activity.RESULT_OK, intent)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
