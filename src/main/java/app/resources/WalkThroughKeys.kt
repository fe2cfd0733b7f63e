/*
 * Preference key names; the combined key, when true, suppresses every walk-through.
 */
package app.resources

object WalkThroughKeys {
    val walkThroughTag = "WALK_THROUGH"
    val walkThroughAllTag = walkThroughTag + "All"
}
