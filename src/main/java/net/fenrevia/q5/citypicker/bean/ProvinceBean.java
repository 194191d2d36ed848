/*
 * Province with an id, a name and cityList, which holds CityBean items. The list starts empty, so
 * getCityList returns an empty list rather than null until setCityList replaces it.
 */
package net.fenrevia.q5.citypicker.bean;

import java.util.ArrayList;
import java.util.List;

/* 省份，带下属城市 */
public class ProvinceBean {

    private String id;
    private String name;
    private List<CityBean> cityList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityBean> cityList) {
        this.cityList = cityList;
    }
}
