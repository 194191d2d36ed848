/*
 * String constants that ScanHelper compares with the device model to pick a scanner integration:
 * full model names, substrings such as the PREFIX_ values, and the OS_ values, which are also
 * matched against the model. The fields are static but not final, so any code can reassign them.
 */
package net.fenrevia.scanninglibrary;

public class DeviceModels {


    public static String MODEL_I6200 = "i6200";
    public static String MODEL_I6310 = "i6310";
    public static String MODEL_I6300A = "i6300A";
    public static String MODEL_I6310C = "i6310C";
    public static String MODEL_I6200S = "i6200S";
    public static String MODEL_HB660 = "HB660";
    public static String MODE_AUTO = "AUTO";
    public static String MODEL_CT48 = "CT48";

    public static String MODEL_570 = "570";
    public static String MODEL_K2 = "K2";
    public static String MODEL_585P = "585P";

    public static String MODEL_K7 = "K7";

    public static String OS_ANDROID = "Android";

    public static String OS_ANDROID_TD = "Android TD";
    public static String MODEL_SQ38 = "SQ38";


    public static String MODEL_C5000 = "C5000";

    public static String MODEL_N60 = "N60";

    public static String PREFIX_DT = "DT";
    public static String PREFIX_PDT = "PDT";
    public static String PREFIX_PDA = "PDA";
    public static String PREFIX_EDA = "EDA";
}
