/*
 * Loads a province, city and district tree from a JSON asset and shows it in an AlertDialog as
 * three side-by-side single-choice lists, any of which the config can hide. init must run before
 * show, because show uses the context and provinces that init stores. The three index fields hold
 * the selection: show seeds them from the config's default names, and a click resets the indexes
 * below it and refills those columns. OK hands the selected beans to the listener and Cancel calls
 * onCancel.
 */
package net.fenrevia.q5.picker.style.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;

import net.fenrevia.q5.citypicker.bean.CityBean;
import net.fenrevia.q5.citypicker.bean.DistrictBean;
import net.fenrevia.q5.citypicker.bean.ProvinceBean;
import net.fenrevia.q5.picker.config.CityPickerConfig;
import net.fenrevia.q5.picker.listener.OnAddressSelectedListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/* 省市区选择弹窗：省、市、区三列，数据来自 assets/city_data.json */
public class CityPicker {

    public static final String DATA_FILE = "city_data.json";

    private Context context;
    private final List<ProvinceBean> provinces = new ArrayList<>();
    /**
     * A default built config, so show works without setConfig.
     */
    private CityPickerConfig config = new CityPickerConfig.Builder().build();
    private OnAddressSelectedListener listener;
    private AlertDialog dialog;

    /**
     * Positions in provinces, in the selected province's city list and in the selected city's
     * list; an index past its list's end makes the matching getter return null.
     */
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;

    /* 读入省市区数据 */
    public void init(Context context) {
        this.context = context;
        // Clearing first makes a repeated init replace the data instead of appending to it.
        provinces.clear();
        try (InputStream in = context.getAssets().open(DATA_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream and, with a non-empty buffer, never 0, so
            // the loop stops only there.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            List<ProvinceBean> list = JSON.parseArray(new String(out.toByteArray(), StandardCharsets.UTF_8), ProvinceBean.class);
            if (list != null) {
                provinces.addAll(list);
            }
        } catch (IOException e) {
            // On a missing or unreadable asset, provinces stay empty, so show displays empty
            // columns and OK passes nulls.
            e.printStackTrace();
        }
    }

    public void setConfig(CityPickerConfig config) {
        this.config = config;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        // indexOf gives -1 for a null or unknown default, and max turns that into the first row.
        // The order matters: cityNames reads provinceIndex and districtNames reads cityIndex, so
        // each level is resolved after the one above it.
        provinceIndex = Math.max(0, indexOf(provinceNames(), config.getDefaultProvince()));
        cityIndex = Math.max(0, indexOf(cityNames(), config.getDefaultCity()));
        districtIndex = Math.max(0, indexOf(districtNames(), config.getDefaultCounty()));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden columns are still built and filled, only with visibility GONE, so the selection
        // chain keeps working; with the district column hidden, the first district is still
        // tracked but dropped on OK.
        final ListView lvProvince = column(root, config.isShowProvince());
        final ListView lvCity = column(root, config.isShowCity());
        final ListView lvDistrict = column(root, config.isShowDistrict());
        fill(lvProvince, provinceNames(), provinceIndex);
        fill(lvCity, cityNames(), cityIndex);
        fill(lvDistrict, districtNames(), districtIndex);
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new province invalidates the lower choices, so both lower indexes go back to 0
                // and both lower columns are refilled with their first row checked.
                provinceIndex = position;
                cityIndex = 0;
                districtIndex = 0;
                fill(lvCity, cityNames(), 0);
                fill(lvDistrict, districtNames(), 0);
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityIndex = position;
                districtIndex = 0;
                fill(lvDistrict, districtNames(), 0);
            }
        });
        lvDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                districtIndex = position;
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setTitle(config.getTitle())
                .setView(root)
                .setCancelable(config.isCancelable())
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (listener != null) {
                        // The district is passed only when its column is shown, while province and
                        // city are passed even when their columns are hidden.
                        listener.onAddressSelected(province(), city(), config.isShowDistrict() ? district() : null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
        dialog.show();
    }

    private ListView column(LinearLayout root, boolean visible) {
        ListView lv = new ListView(context);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Height is level × 44 dp in pixels, and width 0 with weight 1 makes the visible columns
        // share the width equally; level 5 at density 3 gives 5 × 44 × 3 = 660 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (config.getLevel() * 44 * density), 1f);
        lv.setVisibility(visible ? View.VISIBLE : View.GONE);
        root.addView(lv, lp);
        return lv;
    }

    private void fill(ListView lv, List<String> names, int checked) {
        // A custom row layout is used only when its id is non-zero, and then indicatorRes names
        // the TextView inside it that shows each name.
        ArrayAdapter<String> adapter = config.getLayoutRes() != 0
                ? new ArrayAdapter<>(context, config.getLayoutRes(), config.getIndicatorRes(), names)
                : new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names);
        lv.setAdapter(adapter);
        if (!names.isEmpty()) {
            lv.setItemChecked(checked, true);
            lv.setSelection(checked);
        }
    }

    private static int indexOf(List<String> names, String name) {
        return name == null ? -1 : names.indexOf(name);
    }

    private ProvinceBean province() {
        // Returns null past the end, for example when the asset gave no provinces, and city() and
        // district() then return null too.
        return provinceIndex < provinces.size() ? provinces.get(provinceIndex) : null;
    }

    private CityBean city() {
        ProvinceBean p = province();
        return p != null && cityIndex < p.getCityList().size() ? p.getCityList().get(cityIndex) : null;
    }

    private DistrictBean district() {
        CityBean c = city();
        return c != null && districtIndex < c.getCityList().size() ? c.getCityList().get(districtIndex) : null;
    }

    /**
     * Rebuilt on every call from the current indexes; the order matches the bean list, so a
     * clicked row's position is the bean index.
     */
    private List<String> provinceNames() {
        List<String> names = new ArrayList<>();
        for (ProvinceBean p : provinces) names.add(p.getName());
        return names;
    }

    private List<String> cityNames() {
        List<String> names = new ArrayList<>();
        ProvinceBean p = province();
        if (p != null) for (CityBean c : p.getCityList()) names.add(c.getName());
        return names;
    }

    private List<String> districtNames() {
        List<String> names = new ArrayList<>();
        CityBean c = city();
        if (c != null) for (DistrictBean d : c.getCityList()) names.add(d.getName());
        return names;
    }
}
