/*
 * Lets the user pick goods types from a JSON list passed in at launch, then returns the picks as
 * JSON. The injected goodsStr is parsed into goodsTypes, which the adapter shows in a four-column
 * grid. Item clicks change each entry's check flag in that same list. The confirm button writes
 * the whole list, checked and unchecked entries alike, into the "data" result extra with
 * RESULT_OK. The close control finishes without setting a result.
 */
package net.fenrevia.q5.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterGoodsType
import net.fenrevia.q5.model.resp.BnSimpleTableBean

@Route(path = "/zmrj/DialogGoodsType")
class DialogGoodsType : BaseActivity() {
    /**
     * The adapter is built on this same list, so the click handler's flag changes appear after
     * notifyDataSetChanged.
     */
    val goodsTypes = ArrayList<BnSimpleTableBean>()
    lateinit var adapterGoodsType: AdapterGoodsType

    @JvmField
    @Autowired(name = "goodsStr")
    var goodsStr: String? = ""

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_goods_type
    }

    override fun initViews() {
        ARouter.getInstance().inject(this)

        // When parsing yields null, goodsTypes keeps its current contents and the grid shows
        // whatever it already held.
        val goodsData: List<BnSimpleTableBean>? = JSON.parseArray(goodsStr, BnSimpleTableBean::class.java)
        if (goodsData != null) {
            goodsTypes.clear()
            goodsTypes.addAll(goodsData)
        }

        adapterGoodsType = AdapterGoodsType(goodsTypes)
        adapterGoodsType.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            // "普货" cannot be checked together with any other type
            if (goodsTypes[position].fieldName == "普货") {
                // Clicking 普货 first clears every check, so it ends up the only checked entry.
                for (goodsChoose in goodsTypes) {
                    goodsChoose.check = false
                }
            } else {
                // Clicking any other type clears only 普货, so several other types can stay checked.
                // For example, with A checked, clicking B leaves both A and B checked.
                for (goodsChoose in goodsTypes) {
                    if (goodsChoose.fieldName == "普货") {
                        goodsChoose.check = false
                    }
                }
            }
            // A click only ever sets check to true. Clicking an already checked item leaves it
            // checked, so the 普货 rule is the only way an item becomes unchecked.
            goodsTypes[position].check = true
            adapterGoodsType.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterGoodsType
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), object : Callback {
            override fun call() {
                finish()
            }
        })
        ViewUtils.setOnClick(findViewById<Button>(R.id.btQuery), object : Callback {
            override fun call() {
                // Every entry is serialized with its check flag, not only the checked ones.
                val data = JSON.toJSONString(goodsTypes)
                val result = Intent()
                result.putExtra("data", data)
                setResult(Activity.RESULT_OK, result)
                finish()
                finish()
            }
        })
    }
}
