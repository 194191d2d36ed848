/*
 * Shows a list of batches fetched from the server and returns the one the user taps to the calling
 * activity. initViews binds an adapter to piciList and then calls loadData, which builds the query
 * from the current site and subscribes PiciListCallback to the request. On success the callback
 * refills piciList, turns each comma-separated id list into display names using the response's
 * replaces table, and refreshes the adapter.
 */
package net.fenrevia.q5.activity

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_goods_pici.*
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterGoodsPici
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnPici
import net.fenrevia.q5.model.resp.BnPiciTotal

@Route(path = "/zmrj/GoodsPiciActivity")
class GoodsPiciActivity : BaseActivity(){
    /**
     * Shared by three parts: the adapter draws it, onSuccess overwrites it, and the item listener
     * reads it by position.
     */
    val piciList = ArrayList<BnPici>()
    lateinit var adapter : AdapterGoodsPici
    override fun getLayoutId(): Int = R.layout.activity_goods_pici

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    override fun initViews() {
        ViewUtils.setOnClick(im_sd, object : Callback {
            override fun call() {
                finish()
            }
        })
        // Any item action, whatever its type, puts the tapped batch as the Serializable "data"
        // extra, sets RESULT_OK and closes the screen.
        adapter = AdapterGoodsPici(piciList,object : ItemActionListener{
            override fun onItemAction(type: String, position: Int) {
                val data = Intent()
                data.putExtra("data", piciList[position] as Serializable)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        })

        rvSignLog.layoutManager = LinearLayoutManager(this)
        rvSignLog.adapter = adapter

        // Called only after adapter is assigned, because onSuccess calls notifyDataSetChanged on
        // that lateinit field.
        loadData()

    }

    fun loadData(){
        val params = HashMap<String,Any?>()
        params["dabillState"] = "TODA"
        val info = ApiClient.getInfoSite()
        params["dabillStatId"] = info.siteId
        val key = "/ops/dabill/list"
        val obj = ApiClient.getInstance().getJson(key,params)
        // When getJson returns null no request is sent and the list stays empty.
        if(obj != null){
            val ob = obj.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseObject(BnPiciTotal::class.java))
            val callback = PiciListCallback(null,this@GoodsPiciActivity,obj)
            ob.subscribeWith(callback)
            // Registered with addDisposable so the subscription is tied to the activity; no
            // LoadingView is passed in.
            addDisposable(callback)
        }
    }

    class PiciListCallback(c : LoadingView?, private val activity : GoodsPiciActivity, obj : io.reactivex.Observable<*>) : BaseObserver<BnPiciTotal>(c){
        /**
         * 请求成功
         */
        override fun onSuccess(lsBnRsps: BnPiciTotal) {
            // Cleared first so a reload replaces the rows instead of appending to them.
            activity.piciList.clear()
            activity.piciList.addAll(lsBnRsps.list)
            for(pici in activity.piciList){
                if(pici.deliveryAgentIds != ""){
                    for(bean in lsBnRsps.replaces){
                        if(bean.sourceField == "deliveryAgentIds"){
                            // Each id is parsed to Int and back, so " 7" would fail but "07" looks
                            // up key "7"; every id must be a key in dataMap. Example: ids "3,7"
                            // with dataMap {"3":"A","7":"B"} append "A/B" to the existing names,
                            // with no slash after the last one.
                            val ls = pici.deliveryAgentIds.split(",").map{ it.toInt() }
                            for (i in ls.indices){
                                if(i == ls.size-1){
                                    pici.deliveryAgentNames = pici.deliveryAgentNames + bean.dataMap[ls[i].toString()]!!
                                }else{
                                    pici.deliveryAgentNames = pici.deliveryAgentNames + bean.dataMap[ls[i].toString()]!! + "/"
                                }
                            }
                        }
                    }
                }
                if(pici.deliveryChannelIds != ""){
                    for(bean in lsBnRsps.replaces){
                        if(bean.sourceField == "deliveryChannelIds"){
                            // Same lookup as for delivery agents, applied to channel ids and
                            // deliveryChannelNames.
                            val ls = pici.deliveryChannelIds.split(",").map{ it.toInt() }
                            for (i in ls.indices){
                                if(i == ls.size-1){
                                    pici.deliveryChannelNames = pici.deliveryChannelNames + bean.dataMap[ls[i].toString()]!!
                                }else{
                                    pici.deliveryChannelNames = pici.deliveryChannelNames + bean.dataMap[ls[i].toString()]!! + "/"
                                }
                            }
                        }
                    }
                }
            }
            activity.adapter.notifyDataSetChanged()
        }
    }
}
