/*
 * Receives the chosen slot's start and end as epoch milliseconds.
 */
package net.fenrevia.q5.dialog

interface TimeSlotCallback {
    fun onSlotChosen(startTime: Long, endTime: Long)
}
