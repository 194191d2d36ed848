package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

// 会员等级 (BnVipManagerDetail.membershipLevel)
@Keep
class MembershipLevel : Serializable
