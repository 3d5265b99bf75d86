// Stand-in for the editor core's ImglyState: the base of the state models.
package ly.img.android.pesdk.backend.model.state.manager

open class ImglyState {
    /** The editor this model belongs to; null until bound. */
    var stateHandler: StateHandler? = null

    fun dispatchEvent(event: String) {
        stateHandler?.dispatch(event)
    }
}
