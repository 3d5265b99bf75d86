// Stand-in for the editor core's number extensions.
package ly.img.android.pesdk.kotlin_extension

/** This value, but at most [max]. */
fun Int.butMax(max: Int) = coerceAtMost(max)

/** This value, but at least [min]. */
fun Float.butMin(min: Float) = coerceAtLeast(min)
