/*
 * Shows a searchable list of call-table entries, lets the user check one, and returns the checked
 * entry to the caller on confirm. ARouter injects salesUserId, and SaleUserCallback uses it to
 * pre-check the matching entry after filling allItems and filteredItems with the same objects.
 * Because both lists share those objects, isCheck flags set through the filtered view are seen
 * when confirm scans allItems. Those flags also survive a new search.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterSaleUser
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.pram.BnCallTabPram
import net.fenrevia.q5.model.resp.BnDiaoyongResp

@Route(path = "/zmrj/DialogSaleUser")
class DialogSaleUser : BaseActivity() {
    override fun getLayoutId(): Int =R.layout.dialog_sale_user

    /**
     * Zero means nothing is preselected; the value comes from the "salesUserId" intent extra when
     * injection runs.
     */
    @JvmField
    @Autowired(name="salesUserId")
    var salesUserId :Int =0;


    /**
     * Every loaded entry, unfiltered; confirm scans it for the checked entry.
     */
    private  val allItems  =ArrayList<BnDiaoyongResp>()
    private val filteredItems = ArrayList<BnDiaoyongResp>()
    private lateinit var adapterSign  : AdapterSaleUser




    override fun initConfig() {
        ARouter.getInstance().inject(this);


    }

    override fun initViews() {
        ARouter.getInstance().inject(this);
        adapterSign = AdapterSaleUser(filteredItems,  object : ItemActionListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemAction(type: String, position: Int) {
               // Tapping the checked entry clears every flag and leaves nothing selected. Tapping
               // any other entry clears all flags and then checks it, so after a tap at most one
               // entry is checked.
               if(filteredItems[position].isCheck){
                   for (item in allItems){
                       item.isCheck =false
                   }
               }else{
                   for (item in allItems){
                       item.isCheck =false
                   }
                   filteredItems[position].isCheck = !filteredItems[position].isCheck
               }
                adapterSign.notifyDataSetChanged()
            }

        })

        findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign
        findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorActionListener)

        // Closing here finishes without setResult, so no selection is returned.
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), object : Callback {
            override fun call() {
                finish()
            }
        })

        ViewUtils.setOnClick(findViewById<Button>(R.id.btConform), object : Callback {
            override fun call() {
                var data =BnDiaoyongResp();
                // If several entries are checked, the last one in allItems wins; if none is, a new
                // empty BnDiaoyongResp is returned.
                for(bn in allItems){
                    if(bn.isCheck){
                        data =bn;
                    }
                }

                val intent =Intent();
                intent.putExtra("data",data)
                setResult(RESULT_OK,intent)
                finish()
            }
        })


        // The call table is requested with a default BnCallTabPram.
        loadCallTable(BnCallTabPram())
    }

    class SaleUserCallback(loadingView: LoadingView? , private val activity: DialogSaleUser)
        : BaseObserver<List<BnDiaoyongResp>>(loadingView){
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnDiaoyongResp>) {
            activity.allItems.clear()
            activity.allItems.addAll(bnRsps)




            activity.filteredItems.clear()
            activity.filteredItems.addAll(bnRsps)

            // Entries whose id equals salesUserId start checked; with salesUserId 7, the entry
            // with id 7 is preselected.
            if(activity.salesUserId !=0){
                for (d in activity.filteredItems){
                    if(d.id ==activity.salesUserId){
                        d.isCheck =true;
                    }
                }
            }
            activity.adapterSign.notifyDataSetChanged()
        }
    }
    fun loadCallTable(pram: BnCallTabPram) {
        // If getJson returns null, nothing is subscribed and the list stays empty.
        ApiClient.getInstance().getJson(
            "/org/emp/author/calltable",
            pram
        )?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseList(BnDiaoyongResp::class.java))
            ?.let {
                val callback = SaleUserCallback(null,this)
                it.subscribe(callback)
                addDisposable(callback)
            }
    }


    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                filterItems()
                return true
            }
            return false
        }
    }
    fun filterItems() {
        filteredItems.clear()

        if(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim() == ""){
            filteredItems.addAll(allItems)
        } else {
            for (l in allItems) {
                // Case-sensitive substring match of the trimmed query against msgroupName; a blank
                // query restores all entries.
                if (l.msgroupName.contains(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim())) {
                    filteredItems.add(l)
                }
            }
        }

        adapterSign.notifyDataSetChanged()
    }
}
