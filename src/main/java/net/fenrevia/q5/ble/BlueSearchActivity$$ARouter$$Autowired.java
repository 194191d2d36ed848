/*
 * Fills BlueSearchActivity's from field with the intent's FROM string extra when ARouter injects
 * it, after looking up the SerializationService through ARouter. The target passed in must be a
 * BlueSearchActivity.
 */
package net.fenrevia.q5.ble;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BlueSearchActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BlueSearchActivity substitute = (BlueSearchActivity)target;
    substitute.from = substitute.getIntent().getStringExtra("FROM");
  }
}
