/*
 * Image pager that lets the caller drop images and hands back what remains. initTitle injects the
 * list, index and type, and bindViewModel builds the pager and keeps currentIndex on the visible
 * page. It also shows the delete button unless type is 1. Deleting removes an image from the local
 * list only. Both the back key and the toolbar home button return the remaining list under "ids"
 * with RESULT_OK.
 */
package net.fenrevia.q5.activity

import android.content.Intent
import android.view.MenuItem
import android.view.View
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
import net.fenrevia.q5.adapter.FileImagePagerAdapter2
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.viewmodel.PkbillFileViewModel

@Route(path = "/zmrj/ShowChangeImgActivity")
class ShowChangeImgActivity : ViewModelActivity<PkbillFileViewModel>() {

    @Autowired(name = "list")
    @JvmField
    var imageList = arrayListOf<BnUpImgFilePram>()

    @Autowired(name = "index")
    @JvmField
    var currentIndex = 0

    /**
     * A value of 1 hides the delete button and makes the screen view-only; any other value shows
     * it.
     */
    @Autowired(name = "type")
    @JvmField
    var displayType=0

    lateinit var adapter: FileImagePagerAdapter2

    override fun initTitle(view: TextView?) {
        view?.text = getString(R.string.screenshot)
        ARouter.getInstance().inject(this)
        viewModel = androidx.lifecycle.ViewModelProviders.of(this)
            .get(PkbillFileViewModel::class.java)
    }

    override fun bindViewModel() {
        super.bindViewModel()
        if (imageList.isNotEmpty()) {
            findViewById<TextView>(R.id.librootToolbarTitle).text = getString(
                R.string.print_current_info, currentIndex + 1,
                imageList.size
            )
            adapter = FileImagePagerAdapter2(this, imageList)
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
                    // The delete button reads this to choose which image to drop.
                    currentIndex = arg0
                }
            })
        }
        viewModel.fileOk.observe(this, Observer {
            imageList.remove(imageList[currentIndex])
            adapter.notifyDataSetChanged()
        })
        if (displayType==1){
            imLog.visibility=View.GONE
        }else{
            imLog.visibility=View.VISIBLE
        }
        ViewUtils.setOnClick(imLog,object :Callback{
            override fun call() {
                // Each removal shrinks the list, so currentIndex may then point past its end. An
                // out-of-range index makes the click do nothing.
                if (currentIndex !in imageList.indices) return
                // Removal is local only and makes no view model call, so the change reaches the
                // caller only through the returned "ids" list.
                imageList.remove(imageList[currentIndex])
                adapter.notifyDataSetChanged()
            }

        })
    }

    override fun onBackPressed() {
        val intent =Intent()
        // The back key returns the remaining images even when nothing was deleted, so the caller
        // always gets a result carrying "ids".
        intent.putExtra("ids",imageList)
        setResult(RESULT_OK,intent)
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button returns the same result as the back key, finishes, and
            // returns true to consume the event. Other items fall through to the default handling.
            android.R.id.home -> {
                val intent = Intent()
                intent.putExtra("ids", imageList)
                setResult(RESULT_OK, intent)
                finish()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutId(): Int = R.layout.activity_show_photo
}
