// Stand-in for the editor core's RecyclerMark: recycles the rects obtained in it all at once.
package ly.img.android.pesdk.backend.model.chunk

class RecyclerMark private constructor() {
    private val rects = ArrayList<MultiRect>()

    fun add(rect: MultiRect) = rects.add(rect)

    fun recycle() {
        rects.forEach { it.recycle() }
        rects.clear()
    }

    companion object {
        fun obtain() = RecyclerMark()
    }
}
