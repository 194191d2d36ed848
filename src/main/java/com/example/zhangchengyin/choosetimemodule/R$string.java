/*
 * Holds a fixed table of named int constants, one per string entry, that other code reads by name.
 * Each value is a distinct hexadecimal literal, and the values rise in the order the fields are
 * listed. Nothing here is computed or changed at run time.
 */
package com.example.zhangchengyin.choosetimemodule;

/**
 * The class is final and has only static members, so callers read fields directly, for example
 * R$string.app_name, without making an instance.
 */
public final class R$string {
    /**
     * Every field is a static final int set from a literal, so Java inlines it as a compile-time
     * constant into any class that uses it, and changing a value only takes effect once those
     * classes are recompiled.
     */
    public static final int abc_action_bar_home_description=0x7f100126;
    public static final int abc_action_bar_up_description=0x7f100127;
    public static final int abc_action_menu_overflow_description=0x7f100128;
    public static final int abc_action_mode_done=0x7f100129;
    public static final int abc_activity_chooser_view_see_all=0x7f10012a;
    public static final int abc_activitychooserview_choose_application=0x7f10012b;
    public static final int abc_capital_off=0x7f10012c;
    public static final int abc_capital_on=0x7f10012d;
    public static final int abc_menu_alt_shortcut_label=0x7f10012e;
    public static final int abc_menu_ctrl_shortcut_label=0x7f10012f;
    public static final int abc_menu_delete_shortcut_label=0x7f100130;
    public static final int abc_menu_enter_shortcut_label=0x7f100131;
    public static final int abc_menu_function_shortcut_label=0x7f100132;
    public static final int abc_menu_meta_shortcut_label=0x7f100133;
    public static final int abc_menu_shift_shortcut_label=0x7f100134;
    public static final int abc_menu_space_shortcut_label=0x7f100135;
    public static final int abc_menu_sym_shortcut_label=0x7f100136;
    public static final int abc_prepend_shortcut_label=0x7f100137;
    public static final int abc_search_hint=0x7f100138;
    public static final int abc_searchview_description_clear=0x7f100139;
    public static final int abc_searchview_description_query=0x7f10013a;
    public static final int abc_searchview_description_search=0x7f10013b;
    public static final int abc_searchview_description_submit=0x7f10013c;
    public static final int abc_searchview_description_voice=0x7f10013d;
    public static final int abc_shareactionprovider_share_with=0x7f10013e;
    public static final int abc_shareactionprovider_share_with_application=0x7f10013f;
    public static final int abc_toolbar_collapse_description=0x7f100140;
    /**
     * The values jump here, from 0x7f100140 to 0x7f100171, so the numbers are not one continuous
     * run.
     */
    public static final int app_name=0x7f100171;
    /**
     * This group of seven values runs consecutively from 0x7f100225 to 0x7f10022b.
     */
    public static final int cwl_dialog_cancel=0x7f100225;
    public static final int cwl_dialog_confrom=0x7f100226;
    public static final int cwl_dialog_end=0x7f100227;
    public static final int cwl_dialog_end_time=0x7f100228;
    public static final int cwl_dialog_start=0x7f100229;
    public static final int cwl_dialog_start_time=0x7f10022a;
    public static final int cwl_dialog_title=0x7f10022b;
    public static final int search_menu_title=0x7f100521;
    public static final int status_bar_notification_info_overflow=0x7f100559;
    /**
     * These last three values run consecutively and are the largest in the table.
     */
    public static final int wl_time_after=0x7f100612;
    public static final int wl_time_before=0x7f100613;
    public static final int wl_time_start_end=0x7f100614;

    /**
     * The private constructor blocks instances from outside the class, and nothing in the class
     * makes one.
     */
    private R$string() {
    }
}
