/*
 * Gives AppScreen's list a content-type function that maps every item to null.
 */
package dev.lorririx

/**
 * Always returns null, whatever item is passed in.
 */
object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
