/*
 * Copies the intent's BOO_BATCH boolean extra into RootScanActivity.batchMode, keeping the field's
 * current value when the extra is absent. The target must be a RootScanActivity, or the cast
 * throws.
 */
package net.fenrevia.q5.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class RootScanActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        RootScanActivity substitute = (RootScanActivity)target;
        substitute.batchMode = substitute.getIntent().getBooleanExtra("BOO_BATCH", substitute.batchMode);
    }
}
