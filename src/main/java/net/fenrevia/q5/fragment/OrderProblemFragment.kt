/*
 * Lists the problems recorded against one order and adds order details and handler names to each
 * entry. Assigning `order` asks the view model for that order's problems. The `problemList`
 * observer refills the list and toggles the empty view. When the list is not empty it requests
 * employee users, and the `empUsers` observer then copies order fields into each problem and
 * matches handler ids to user names. The view model comes from the hosting `OrderDetailActivity`,
 * so the setter of `order` relies on `initViews` having assigned it.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import java.io.Serializable
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.OrderDetailActivity
import net.fenrevia.q5.adapter.AdapterProblem
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnEmpUser
import net.fenrevia.q5.model.resp.BnOrderRespBean
import net.fenrevia.q5.model.resp.BnProblemRespBean
import net.fenrevia.q5.viewmodel.ProblemViewModel

class OrderProblemFragment : ViewModelFragment<ProblemViewModel>() {


    /**
     * A single stateless observer that turns every status message from the view model into a
     * toast.
     */
    private object ToastObserver : Observer<String> {
        override fun onChanged(it: String?) {
            ViewUtils.showToast(it)
        }
    }

    /**
     * The adapter's backing list; it is cleared and refilled in place, so the adapter keeps the
     * same reference.
     */
    private val problems = ArrayList<BnProblemRespBean>()
    private val users = ArrayList<BnEmpUser>()
    /**
     * Assigning an order reloads its problems right away through `viewModel`.
     */
    var order: BnOrderRespBean = BnOrderRespBean()
        set(bn) {
            field = bn
            viewModel.loadProblems(bn.id)
        }
    private lateinit var problemAdapter: AdapterProblem

    override fun getLayoutId() = R.layout.fragment_order_problem

    override fun initViews() {
        // Scoped to the hosting activity, so the activity and this fragment share one instance;
        // the cast throws if another activity hosts the fragment.
        viewModel = ViewModelProviders.of(activity as OrderDetailActivity).get(ProblemViewModel::class.java)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        // Action type "0" opens the remark dialog route with the tapped problem under key "bean";
        // all other types are ignored.
        problemAdapter = AdapterProblem(problems, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when (type) {
                    "0" -> ARouter.getInstance().build("/zmrj/DialogProblemRemark").withSerializable("bean", problems[position] as Serializable).navigation(activity)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).adapter = problemAdapter

        viewModel.statusMsg.observe(this, ToastObserver)

        viewModel.problemList.observe(this, object : Observer<List<BnProblemRespBean>> {
            override fun onChanged(bl: List<BnProblemRespBean>?) {
                problems.clear()
                // `bl!!` throws if the LiveData emits null; users are only loaded for a non-empty
                // list.
                problems.addAll(bl!!)
                if (problems.size == 0) {
                    requireView().findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.GONE
                    viewModel.loadEmpUsers()

                }
                problemAdapter.notifyDataSetChanged()
            }

        })
        // For every problem, copies four order fields and sets `handleUserName` from the user
        // whose `userId` equals `handleUserId`; if several match, the last wins, and if none match
        // the name is left unchanged.
        viewModel.empUsers.observe(this, object : Observer<List<BnEmpUser>> {
            override fun onChanged(bl: List<BnEmpUser>?) {
                users.clear()
                users.addAll(bl!!)
                for (p in problems) {
                    p.membershipName = order.membershipName
                    p.membershipAccount = order.membershipAccount
                    p.refno = order.refno
                    p.referenceno = order.referenceno
                    for (u in users) {
                        if (p.handleUserId == u.userId) {
                            p.handleUserName = u.userName
                        }
                    }
                }

                problemAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // An id of 0 is treated as no order yet; otherwise the problems reload on every resume,
        // for example after the remark dialog closes.
        if (order.id != 0)
            viewModel.loadProblems(order.id)
    }
}
