/*
 * Site record that fastjson maps from JSON, with most fields under different wire names: statId to
 * siteId, stano to siteNo, station to siteName, statType to siteType, statTypeName to typeName,
 * parentStation to parentName and printList to printWifiList. A site can point to a parent through
 * parentId and parentName.
 */
package net.fenrevia.libroot.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BnInfoSite {

    @JSONField(name = "statId")
    private int siteId;

    @JSONField(name = "stano")
    private String siteNo;

    @JSONField(name = "station")
    private String siteName;

    @JSONField(name = "sex")
    private String sex;

    @JSONField(name = "statType")
    private String siteType;

    @JSONField(name = "statTypeName")
    private String typeName;

    @JSONField(name = "standardCur")
    private String standardCur;

    /**
     * An int, so a missing parentId key leaves 0 rather than null.
     */
    @JSONField(name = "parentId")
    private int parentId;

    @JSONField(name = "parentStation")
    private String parentName;

    /**
     * Kept as one raw string as received; nothing here splits it into a list.
     */
    @JSONField(name = "printList")
    private String printWifiList;


    public int getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getSex() {
        return sex;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteNo() {
        return siteNo;
    }

    public String getSiteType() {
        return siteType;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getStandardCur() {
        return standardCur;
    }

    public String getPrintWifiList() {
        return printWifiList;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setPrintWifiList(String printWifiList) {
        this.printWifiList = printWifiList;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setSiteNo(String siteNo) {
        this.siteNo = siteNo;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }

    public void setStandardCur(String standardCur) {
        this.standardCur = standardCur;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        // Leaves out sex and printWifiList, so neither shows up in logs built from this string.
        return "BnInfoSite{" +
                "siteId=" + siteId +
                ", siteNo='" + siteNo + '\'' +
                ", siteName='" + siteName + '\'' +
                ", siteType='" + siteType + '\'' +
                ", typeName='" + typeName + '\'' +
                ", standardCur='" + standardCur + '\'' +
                ", parentId=" + parentId +
                ", parentName='" + parentName + '\'' +
                '}';
    }
}
