/*
 * Shows destinations as rows of code and name in a RecyclerView, with a letter header shown only
 * on the first row whose code starts with that letter. onCreateViewHolder inflates each row and
 * stores its three text views in the holder. onBindViewHolder takes the row's letter from
 * getSectionLetter and compares its position with the first match from findPositionOfLetter.
 * Tapping a row hands its item to the listener.
 */
package net.fenrevia.q5.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDestFBADest
import java.util.Locale

class DestAdapter2(context: Context?,
                   data: List<BnDestFBADest>,
                   val call: FbaDestClickListener) : RecyclerView.Adapter<DestAdapter2.DestViewHolder>() {

  /**
   * The views start null and are filled by onCreateViewHolder, so binding relies on that step
   * having run first.
   */
  class DestViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
    var letterView: TextView? = null
    var codeView: TextView? = null
    var nameView: TextView? = null
  }

  private val inflater = LayoutInflater.from(context)
  var dests = data


  /**
   * Scans from the top on every call and returns the first row whose upper-cased first code
   * character matches, or -1. An empty destCode throws.
   */
  fun findPositionOfLetter(letter: Int):Int{
    for(i in 0 until itemCount){
      val each = dests[i].destCode
      val code = each.toUpperCase(Locale.ROOT).get(0).toInt()
      if(code == letter){
        return  i
      }
    }
    return -1
  }

  /**
   * Returns the raw first character as an Int, not upper-cased.
   */
  fun getSectionLetter(position: Int):Int{
    val each = dests[position].destCode
    val code = each.first().toInt()
    return code
  }

  override fun onBindViewHolder(holder: DestViewHolder, position: Int) {
    val letter = getSectionLetter(position)
    val fba = dests[position]
    // With codes AMS, ATL, BER: row 1 has letter 65, but the first match is 0, so its header is
    // hidden; row 2 is the first B and shows "B". Headers group rows only when the list is sorted
    // by code.
    if(position == findPositionOfLetter(letter)){
      holder.letterView!!.visibility = View.VISIBLE
      holder.letterView!!.text = Character.toString(letter.toChar())
    }else{
      holder.letterView!!.visibility = View.GONE
    }

    holder.itemView.setOnClickListener {
      call.onFbaDestSelected(fba)
    }

    holder.codeView!!.text = fba.destCode
    holder.nameView!!.text = fba.destName
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DestViewHolder {
    val view = inflater.inflate(R.layout.item_code_name, parent, false)
    val holder = DestViewHolder(view)
    holder.letterView = view.findViewById<TextView>(R.id.letterTV)
    holder.codeView = view.findViewById<TextView>(R.id.codeTV)
    holder.nameView = view.findViewById<TextView>(R.id.nameTV)
    return holder
  }

  /**
   * Only swaps the reference; the caller must notify the adapter for rows to redraw.
   */
  fun updateData(list: List<BnDestFBADest>) {
    dests = list
  }

  override fun getItemCount(): Int = dests.size
}
