/*
 * Maps a list index to its entry's content type for lazy lists.
 */
package dev.lorririx

class ItemContentTypeLambda(
    private val contentType: (AppEntry) -> Any?,
    private val items: List<AppEntry>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
