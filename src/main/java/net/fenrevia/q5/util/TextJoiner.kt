/*
 * Joins strings with single spaces and drops the empty ones.
 */
package net.fenrevia.q5.util

class TextJoiner {
    companion object {

        /**
         * For example, ("a", "", "b") gives "a b"; whitespace-only strings are kept, and no
         * arguments give an empty string.
         */
        fun joinNonEmpty(vararg strings: String): String {
            val nonEmptyStrings = mutableListOf<CharSequence>()
            for (str in strings) {
                if (str.isNotEmpty()) {
                    nonEmptyStrings.add(str)
                }
            }
            return nonEmptyStrings.joinToString(" ")
        }
    }
}
