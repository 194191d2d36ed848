/*
 * Reports an address pick as province, city and district beans in one call, or a cancel carrying
 * no data.
 */
package net.fenrevia.q5.picker.listener;

import net.fenrevia.q5.citypicker.bean.CityBean;
import net.fenrevia.q5.citypicker.bean.DistrictBean;
import net.fenrevia.q5.citypicker.bean.ProvinceBean;

/* 省市区选择结果 */
public interface OnAddressSelectedListener {

    void onAddressSelected(ProvinceBean province, CityBean city, DistrictBean district);

    void onCancel();
}
