/*
 * Plugs the problem-status request path and the BnProblemStatus class into ListPickerActivity. It
 * also supplies the layout and the AdapterProblemStatus that shows the loaded items.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.annotation.Route
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProblemStatus
import net.fenrevia.q5.model.resp.BnProblemStatus

/** Problem status picker: hands the chosen status back as "data". */
@Route(path = "/zmrj/DialogProblemStatus")
class DialogProblemStatus : ListPickerActivity<BnProblemStatus>("/ord/problemStatus/calltable", BnProblemStatus::class.java) {

    override fun getLayoutId(): Int = R.layout.dialog_problem_status

    override fun createAdapter(items: List<BnProblemStatus>) = AdapterProblemStatus(items)
}
