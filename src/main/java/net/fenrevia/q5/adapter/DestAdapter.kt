/*
 * Lists destinations and shows a letter header on the first row whose code starts with each
 * letter, then passes the tapped destination to DestClickListener. The list lives in a private
 * field that the constructor and setData fill. setData triggers no refresh, so the caller must
 * notify the adapter. Every destCode must be non-empty, because first() and get(0) throw on an
 * empty string.
 */
package net.fenrevia.q5.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDest
import java.util.Locale

public class DestAdapter(context:Context?,data: List<BnDest>, call: DestClickListener) :
    RecyclerView.Adapter<DestAdapter.DestViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This field shadows the constructor parameter of the same name and gets its value in init.
     * Every method uses it with !!.
     */
    private var data: List<BnDest>? = null
    val callback = call
    /**
     * Scans from the start and compares the upper-cased first character code with letter. It
     * returns the first matching index, or -1 if none matches.
     */
    fun findPositionByLetter(letter: Int): Int {
        var i = 0
        val count = itemCount
        while (i < count) {
            val s = data!!.get(i).destCode.toUpperCase(Locale.ROOT)
            if (s.get(0).toInt() == letter) return i
            i++
        }
        return -1
    }

    fun getLetterAt(position: Int): Int {
        return data!!.get(position).destCode.first().toInt()
    }

    /**
     * The header shows only when this row is the first one for its letter, which costs a full scan
     * per bind. For example, with codes AMS, ATL and BER, ATL hides the header because 'A' first
     * appears at 0, and BER shows 'B' because its first index is 2.
     */
    override fun onBindViewHolder(holder: DestViewHolder, position: Int) {
        val letter = getLetterAt(position)
        val dest = data!!.get(position)
        //显示首字母
        val currentWarehousePosition = position == findPositionByLetter(letter)
        if (currentWarehousePosition) {
            holder.letterView!!.visibility = View.VISIBLE
            holder.letterView!!.text =
                dest.destCode.first().toString()
        } else {
            holder.letterView!!.visibility = View.GONE
        }
        //条目点击事件
        holder.itemView.setOnClickListener { callback.onDestSelected(dest) }
        //目的地代号
        holder.codeView!!.text = dest.destCode
        //目的地名称
        holder.nameView!!.text = dest.destName
    }


    /**
     * The three views stay null until onCreateViewHolder assigns them.
     */
    class DestViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        var letterView: TextView? = null
        var codeView: TextView? = null
        var nameView: TextView? = null

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DestViewHolder {
        val rootView = inflater.inflate(R.layout.destination_item, parent, false)
        val holder =
            DestViewHolder(rootView)
        holder.letterView = rootView.findViewById(R.id.tv_item_letter)
        holder.codeView = rootView.findViewById(R.id.tv_item_code)
        holder.nameView = rootView.findViewById(R.id.tv_item_name)
        return holder
    }

    /**
     * The count comes from the current list, so setData changes it immediately.
     */
    override fun getItemCount(): Int {
        return data!!.size
    }

    /**
     * init runs after the property initializers above, so this assignment replaces the null start
     * value with the constructor list.
     */
    init {
        this.data = data
    }

    public fun setData(list: List<BnDest>){
        this.data=list
    }
}
