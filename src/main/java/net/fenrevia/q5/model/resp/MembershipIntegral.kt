package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

// 会员积分 (BnVipManagerDetail.membershipIntegral)
@Keep
class MembershipIntegral : Serializable
