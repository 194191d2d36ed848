/*
 * Lists warehouse codes in a RecyclerView, with a letter header on the first row whose code starts
 * with each letter. Rows are inflated with a code view and a header view. When a row is bound, its
 * letter from getSectionLetter is compared with the first matching row from findPositionOfLetter.
 * Tapping a row passes its item to the listener.
 */
package net.fenrevia.q5.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDestFBAFba
import java.util.Locale

class FbaAdapter(context: Context?,
                 data: List<BnDestFBAFba>,
                 val call: FbaClickListener) :RecyclerView.Adapter<FbaAdapter.FbaViewHolder>() {
  class FbaViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
    var letterView: TextView? = null
    var codeView: TextView? = null
  }

  private val inflater = LayoutInflater.from(context)
  var fbas = data


  /**
   * Linear scan per call: returns the index of the first whCode whose upper-cased first character
   * equals letter, else -1.
   */
  fun findPositionOfLetter(letter: Int):Int{
    for(i in 0 until itemCount){
      val each = fbas[i].whCode
      val code = each.toUpperCase(Locale.ROOT).get(0).toInt()
      if(code == letter){
        return  i
      }
    }
    return -1
  }

  /**
   * Uses the first character unchanged, so an empty whCode throws here.
   */
  fun getSectionLetter(position: Int):Int{
    val each = fbas[position].whCode
    val code = each.first().toInt()
    return code
  }

  override fun onBindViewHolder(holder: FbaViewHolder, position: Int) {
    val letter = getSectionLetter(position)
    val fba = fbas[position]
    // The header shows only where this row is the first match, for example row 0 of W01, W02 but
    // not row 1.
    if(position == findPositionOfLetter(letter)){
      holder.letterView!!.visibility = View.VISIBLE
      holder.letterView!!.text = Character.toString(letter.toChar())
    }else{
      holder.letterView!!.visibility = View.GONE
    }

    holder.itemView.setOnClickListener {
      call.onFbaSelected(fba)
    }

    holder.codeView!!.text = fba.whCode
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FbaViewHolder {
    val view = inflater.inflate(R.layout.item_only_code, parent, false)
    val holder = FbaViewHolder(view)
    holder.letterView = view.findViewById<TextView>(R.id.letterTV)
    holder.codeView = view.findViewById<TextView>(R.id.codeTV)
    return holder
  }

  /**
   * Replaces the list without notifying; the caller triggers the redraw.
   */
  fun updateData(list: List<BnDestFBAFba>) {
    fbas = list
  }

  override fun getItemCount(): Int = fbas.size
}
