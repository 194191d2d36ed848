package net.fenrevia.q5.activity

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.b.ApiClient
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.App
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.R
import net.fenrevia.q5.dialog.ApkCheckDialog
import net.fenrevia.q5.model.BnRspsApkCheck
import net.fenrevia.q5.model.BnRspsLogin
import net.fenrevia.q5.model.resp.BnProduct
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.scanninglibrary.ScanCallback

class MainActivity {
    class ScanResultCallback : ScanCallback<String> {
        override fun onResult(result: String?) {
            if (result==null||TextUtils.isEmpty(result)) {
                return
            }
            AppContext.ScanEventHub.postScanResult(result!!)
        }
    }




    private object RegisterImObserver : Observer<BnRspsLogin> {
        override fun onChanged(loginInfo: BnRspsLogin) {
            LogUtil.e("regesterIMInfo", loginInfo.imuserNo)
            App.Companion.registerImUser(loginInfo.imuserNo)
        }
    }

    private object StatusObserver : Observer<String> {
        override fun onChanged(publicStatus: String?) {
         val status=  ApiClient.getInfoUser()
            CacheManager.getInstance().putInt(status.userNo+"status",1)
        }
    }


    private object SimpleTabObserver : Observer<Any> {
        override fun onChanged(simpleTabs: Any?) {
            handleSimpleTabs(simpleTabs as List<BnSimpleTable>?)
        }

        private fun handleSimpleTabs(simpleTabs: List<BnSimpleTable>?) {
            if (simpleTabs == null || simpleTabs.isEmpty()) return
            CacheManager.getInstance().putString("simpletab",JSON.toJSONString(simpleTabs))

        }
    }


    private object ProductTabObserver : Observer<Any> {
        override fun onChanged(products: Any?) {
            handleProducts((products as List<BnProduct>?))
        }

        private fun handleProducts(products: List<BnProduct>?) {
            if (products == null || products.isEmpty()) return
            CacheManager.getInstance().putString("producttab",JSON.toJSONString(products))
        }
    }





    private class ApkCheckObserver constructor(private val activity: MainActivity) :
        Observer<BnRspsApkCheck?> {

        override fun onChanged(check: BnRspsApkCheck?) {
            if (check == null) {
                if (isReady(activity)) {
                    ViewUtils.showToast(R.string.txt_15)
                }

                return
            }
            var currentApk = 0L
          var  newAPk = 0L
            // Version names are turned into plain numbers so that they can be compared
            try {
                var version: String = ViewUtils.getVersionName()
                currentApk = if (version.contains("-")) {
                    version.replace(".", "").replace("V", "")
                        .replace("-H", "10").replace("-", "01").toLong()
                } else {
                    (version.replace(".", "").replace("V", "")
                        .replace("-H", "10").replace("-", "01")+"000").toLong()
                }
                newAPk = if (check.version!!.contains("-")) {
                    check.version!!.replace(".", "").replace("V", "")
                        .replace("-H", "10").replace("-", "01").toLong()
                } else {
                    (check.version!!.replace(".", "").replace("V", "")
                        .replace("-H", "10").replace("-", "01")+"000").toLong()
                }
            } catch (e: Exception) {
                    e.printStackTrace()
                return
            }
            if (newAPk <= currentApk) {
                if (isReady(activity)) {
                    ViewUtils.showToast(R.string.txt_15)
                }

                return
            }

            when (check.strMethod) {
                "1" -> ApkCheckDialog(
                    activity,

                    check,
                    ConfirmDownloadListener(check, this),
                    DISMISS
                ).show()
                "2" -> ApkCheckDialog(
                    activity,

                    check,
                    RetryDownloadListener(check, this),
                    DISMISS_AND_STOP
                ).show()

            }
        }
    }

}
