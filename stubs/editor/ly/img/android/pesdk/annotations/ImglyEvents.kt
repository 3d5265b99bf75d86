// Stand-in for the editor core's annotation that marks an object of event names.
package ly.img.android.pesdk.annotations

annotation class ImglyEvents
