/*
 * Read-only settings for the province, city and district picker, created only through Builder. The
 * private constructor copies every Builder field, so changing the Builder after build() does not
 * affect configs already built. isShowCity and isShowDistrict combine their flag with type, so the
 * visible columns never go deeper than the chosen level.
 */
package net.fenrevia.q5.picker.config;

/* 省市区选择器的配置 */
public class CityPickerConfig {

    /* 选到哪一级：省 / 省市 / 省市区 */
    public enum Type {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    private String title;
    private int level;
    private String defaultProvince;
    private String defaultCity;
    private String defaultCounty;
    private boolean showProvince;
    private boolean showCity;
    private boolean showDistrict;
    private Type type;
    private int layoutRes;
    private int indicatorRes;
    private boolean cancelable;

    private CityPickerConfig(Builder b) {
        title = b.title;
        level = b.level;
        defaultProvince = b.defaultProvince;
        defaultCity = b.defaultCity;
        defaultCounty = b.defaultCounty;
        showProvince = b.showProvince;
        showCity = b.showCity;
        showDistrict = b.showDistrict;
        type = b.type;
        layoutRes = b.layoutRes;
        indicatorRes = b.indicatorRes;
        cancelable = b.cancelable;
    }

    public String getTitle() {
        return title;
    }

    /* 每列可见的行数 */
    public int getLevel() {
        return level;
    }

    public String getDefaultProvince() {
        return defaultProvince;
    }

    public String getDefaultCity() {
        return defaultCity;
    }

    public String getDefaultCounty() {
        return defaultCounty;
    }

    /**
     * Not tied to type: the province column follows this flag alone.
     */
    public boolean isShowProvince() {
        return showProvince;
    }

    public boolean isShowCity() {
        // The type can only hide the city column: with type PRO it stays hidden even when showCity
        // is true.
        return showCity && type != Type.PRO;
    }

    public boolean isShowDistrict() {
        // Needs both the flag and PRO_CITY_DIS: with type PRO_CITY and showDistrict true this
        // returns false.
        return showDistrict && type == Type.PRO_CITY_DIS;
    }

    public Type getType() {
        return type;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public int getIndicatorRes() {
        return indicatorRes;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public static class Builder {
        private String title = "";
        /**
         * Values used when a setter is not called: 5 visible rows, an empty title and empty
         * default names, all three columns on, type PRO_CITY_DIS, cancelable, and 0 for both
         * resource ids.
         */
        private int level = 5;
        private String defaultProvince = "";
        private String defaultCity = "";
        private String defaultCounty = "";
        private boolean showProvince = true;
        private boolean showCity = true;
        private boolean showDistrict = true;
        private Type type = Type.PRO_CITY_DIS;
        private int layoutRes;
        private int indicatorRes;
        private boolean cancelable = true;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder level(int level) {
            this.level = level;
            return this;
        }

        public Builder defaultProvince(String province) {
            this.defaultProvince = province;
            return this;
        }

        public Builder defaultCity(String city) {
            this.defaultCity = city;
            return this;
        }

        public Builder defaultCounty(String county) {
            this.defaultCounty = county;
            return this;
        }

        public Builder showProvince(boolean show) {
            this.showProvince = show;
            return this;
        }

        public Builder showCity(boolean show) {
            this.showCity = show;
            return this;
        }

        public Builder showDistrict(boolean show) {
            this.showDistrict = show;
            return this;
        }

        /**
         * A null type is stored as given; isShowCity then follows showCity alone and
         * isShowDistrict is false.
         */
        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder layoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder indicatorRes(int indicatorRes) {
            this.indicatorRes = indicatorRes;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call returns a new config holding the Builder's current values, so one Builder can
         * produce several configs.
         */
        public CityPickerConfig build() {
            return new CityPickerConfig(this);
        }
    }
}
