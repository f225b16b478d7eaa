/*
 * Pairs a tag string with a work spec id, both non-null.
 */
package app.callbacks

class TagAndWorkSpecId(
    @JvmField
    val tag: String,
    @JvmField
    val workSpecId: String
)
