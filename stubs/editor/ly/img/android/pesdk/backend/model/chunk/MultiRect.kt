// Stand-in for the editor core's MultiRect: a float rectangle obtained from a pool.
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF

class MultiRect private constructor() : RectF() {
    val width get() = right - left
    val height get() = bottom - top

    /** Swaps top and bottom, as GL's y axis runs upwards. */
    fun flipVertical() {
        val oldTop = top
        top = bottom
        bottom = oldTop
    }

    fun recycle() = synchronized(pool) { pool.add(this) }

    companion object {
        private val pool = ArrayList<MultiRect>()

        fun obtain() = synchronized(pool) { pool.removeLastOrNull() } ?: MultiRect()

        fun obtain(left: Int, top: Int, right: Int, bottom: Int) =
            obtain().apply { set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat()) }

        /** A copy of [rect], recycled with [mark]. */
        fun obtainIn(mark: RecyclerMark, rect: RectF) = obtain().apply {
            set(rect)
            mark.add(this)
        }
    }
}
