/*
 * Screen that lists created boards for the current site and returns the one the user taps.
 * initData loads the goods and customs type dictionaries from the cached simpletab JSON and binds
 * the adapter to boardList. It then calls loadDaboards, whose BoardListCallback refills boardList
 * and refreshes the adapter. The callback reads the dictionaries and the adapter, so both must be
 * set up before the request completes.
 */
package net.fenrevia.q5.activity

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.activity_pcick_list.*
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.model.BnInfoSite
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterBanPick
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnBoard
import net.fenrevia.q5.model.resp.BnBoardTotal
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import java.io.Serializable

@Route(path = "/zmrj/PlateNoActivity")
class PlateNoActivity :BaseActivity(){
    /**
     * Shared with the adapter and filled in place by BoardListCallback, so this same list instance
     * must be kept.
     */
    val boardList = arrayListOf<BnBoard>()

    lateinit var adapter: AdapterBanPick

    var goodsTypes = ArrayList<BnSimpleTableBean>()
        private set
    var customsTypes = ArrayList<BnSimpleTableBean>()
        private set

    override fun getLayoutId() = R.layout.activity_pcick_list

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    override fun initData() {

        ViewUtils.setOnClick(im_sd,Callback{
            finish()
        })

        // Only the bas_goods_type and bas_customs_type tables are kept; if a table name repeats,
        // the later one wins because each list is cleared first.
        val tbs = JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java)

        tbs.forEach {
            if (it.tableName == "bas_goods_type") {
                goodsTypes.clear()
                goodsTypes.addAll(it.dtls)
            }

            if (it.tableName == "bas_customs_type") {
                customsTypes.clear()
                customsTypes.addAll(it.dtls)
            }
        }

        adapter = AdapterBanPick(boardList, object : ItemActionListener{
            override fun onItemAction(type: String, position: Int) {
                val intent = Intent()
                // The tapped board goes back to the caller under "data" with RESULT_OK, and the
                // screen closes.
                intent.putExtra("data", boardList[position] as Serializable)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
        rvSignLog.layoutManager = LinearLayoutManager(this)
        rvSignLog.adapter = adapter

        loadDaboards()
    }

    fun loadDaboards() {
        val map = HashMap<String, Any?>()
        // Request filters are the CREATED state and the current site's id.
        map["daboardState"] = "CREATED"
        val site: BnInfoSite = ApiClient.getInfoSite()
        map["daboardStatId"] = site.siteId
        val observable = ApiClient.getInstance().postJson("/ops/daboard/list", map)
        // A null observable means no request is made and the list stays as it is.
        if (observable != null) {
            val subscriber = observable
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseObject(BnBoardTotal::class.java))
                    .subscribeWith(BoardListCallback(null,this,observable))

            addDisposable(subscriber)
        }
    }
}
