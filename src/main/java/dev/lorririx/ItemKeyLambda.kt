/*
 * Maps a list index to its entry's key for lazy lists.
 */
package dev.lorririx

class ItemKeyLambda(
    private val key: (AppEntry) -> Any,
    private val items: List<AppEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
