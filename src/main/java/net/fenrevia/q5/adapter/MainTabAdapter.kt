/*
 * Pages the main-tab fragments and builds a custom view for each tab from the menu entry at the
 * same index. getItem and getCount use the fragment list, while titles and icons use menus. menus
 * therefore needs at least as many entries as there are fragments, or indexing throws. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state. The
 * host must call createTabView for each position to get that tab's view.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bumptech.glide.Glide
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnInfoMenu

public class MainTabAdapter(fm: FragmentManager,context: Context,lsFragment:List<Fragment>,lsBnMenu:List<BnInfoMenu>): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    private val fragments=lsFragment
    private val menus = lsBnMenu
    private val context = context

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    @SuppressLint("NewApi")
    fun createTabView(position: Int): View {
        // Inflating with a null parent means the layout params on the root of tab_new_item are not
        // applied.
        val tabView = LayoutInflater.from(context).inflate(R.layout.tab_new_item, null)
        var img = tabView.findViewById<ImageView>(R.id.ivMainTab)
        // An empty icon URL picks a built-in icon by menuNo. Any other menuNo keeps the layout's
        // own image. A non-empty URL is loaded by Glide in the background.
        if (menus[position].strIcoUrl==""){
            if (menus[position].menuNo == "home"){
                img.setImageDrawable(context.getDrawable(R.drawable.ico_tab_home))
            }
            if (menus[position].menuNo == "order"){
                img.setImageDrawable(context.getDrawable(R.drawable.ico_tab_order))
            }
            if (menus[position].menuNo == "op"){
                img.setImageDrawable(context.getDrawable(R.drawable.ico_tab_bin))
            }
            if (menus[position].menuNo == "me"){
                img.setImageDrawable(context.getDrawable(R.drawable.ico_tab_me))
            }

        }else{
            Glide.with(context)
                    .load(menus[position].strIcoUrl)
                    .into(img)
        }

        // Position 0 always gets the selected-home icon, whatever its menuNo or URL, so the first
        // tab starts in the selected style.
        if (position==0){
            img.setImageDrawable(context.getDrawable(R.drawable.ico_tab_home_s))
        }

        var txt_tab = tabView.findViewById<TextView>(R.id.tvMainTab)
        txt_tab.text=menus[position].menuTitle
        // The first tab gets the theme text color and every other tab the plain gray. Changing the
        // selection later is left to the code that owns the tabs.
        if (position==0){
            txt_tab.setTextColor(ViewUtils.getColor(R.color.irl_theme_txt))
        }else{
            txt_tab.setTextColor(ViewUtils.getColor(R.color.st_color_333333))

        }

        return tabView
    }

    override fun getCount(): Int {
       return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return menus[position].menuTitle

    }

}
