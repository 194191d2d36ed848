/*
 * City with an id, a name and the list named cityList, which holds DistrictBean items. The list
 * starts empty, so getCityList returns an empty list rather than null until setCityList replaces
 * it.
 */
package net.fenrevia.q5.citypicker.bean;

import java.util.ArrayList;
import java.util.List;

/* 城市，带下属区县 */
public class CityBean {

    private String id;
    private String name;
    private List<DistrictBean> cityList = new ArrayList<>();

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

    public List<DistrictBean> getCityList() {
        return cityList;
    }

    public void setCityList(List<DistrictBean> cityList) {
        this.cityList = cityList;
    }
}
