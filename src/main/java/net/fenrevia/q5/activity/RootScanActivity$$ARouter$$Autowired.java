package net.fenrevia.q5.activity;

import com.alibaba.android.arouter.c.a_2;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class RootScanActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = a_2.d().h(SerializationService.class);
        RootScanActivity substitute = (RootScanActivity)target;
        substitute.batchMode = substitute.getIntent().getBooleanExtra("BOO_BATCH", substitute.batchMode);
    }
}
