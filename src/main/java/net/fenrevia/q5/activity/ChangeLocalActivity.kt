/*
 * Lets the user pick the app language from two fixed options and apply it. bindViewModel fills the
 * list, makes each row tap mark exactly one option as chosen, shows the stored locale and hooks
 * the confirm button. On confirm, applyLocale saves the chosen code through App and restarts
 * MainActivity in a fresh task.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_local_change.*
import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.widget.recycler.decoration.ItemDividerDecoration
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.App
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterLocalChange
import net.fenrevia.q5.model.resp.BnLocalChange

@Route(path = "/zmrj/ChangeLocalActivity")
class ChangeLocalActivity : DisposableActivity() {
    /**
     * Backing list shared with the adapter; row taps change the choose flag on these same objects,
     * so the adapter only needs a refresh to show them.
     */
    val localChanges = ArrayList<BnLocalChange>()
    var selectedLocal = BnLocalChange()
    lateinit var adapter: AdapterLocalChange


    override fun initTitle(tvTitle: TextView?) {
        tvTitle?.setText(getString(R.string.language_settings))
        ARouter.getInstance().inject(this)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        val suite1 = BnLocalChange()
        val suite2 = BnLocalChange()

        val localChinese = getString(R.string.change_local_value1)
        suite1.localName = localChinese
        suite1.localValue = "zh"

        val localEnglish = getString(R.string.change_local_value3)
        suite2.localName = localEnglish
        suite2.localValue = "en"

        localChanges.add(suite1)
        localChanges.add(suite2)

        rvSignLog.layoutManager = LinearLayoutManager(this)
        rvSignLog.addItemDecoration(ItemDividerDecoration(1))
        adapter = AdapterLocalChange(localChanges)
        // Clears every flag before setting the tapped one, so at most one row is chosen;
        // notifyDataSetChanged redraws all rows because any of them may have changed.
        adapter.setOnItemClickListener { _, _, position ->
            for (item in localChanges) {
                item.choose = false
            }
            localChanges[position].choose = true
            adapter.notifyDataSetChanged()
        }
        rvSignLog.adapter = adapter

        var local = App.getLocale(this)
        // Matches the stored locale code against each option's code; for "en" the label becomes
        // the current-languages text followed by the English option name, and a code matching no
        // option leaves the label unchanged.
        for (item in localChanges) {
            if (item.localValue == local) {
                tvLocal.text = getString(R.string.current_languages) + item.localName
            }
        }

        ViewUtils.setOnClick(btConform,object : Callback {
            override fun call() {
                // Takes the chosen row; if no row was tapped, selectedLocal keeps its earlier
                // value.
                for (item in localChanges) {
                    if(item.choose){
                        selectedLocal = item
                    }
                }
                applyLocale()
            }

        })
    }

    private fun applyLocale() {
        // Codes other than the three listed fall through and do nothing.
        when (selectedLocal.localValue) {
            "zh" -> {
                App.setLocale(this,"zh")
                openMainActivity()
            }
            "en"-> {
                App.setLocale(this,"en")
                openMainActivity()
            }
            ""-> {
                finish()
            }
        }
    }
    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
        // MainActivity starts as the only one and its screens are built again after the locale
        // change.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    override fun getLayoutId(): Int {return R.layout.activity_local_change}

}
