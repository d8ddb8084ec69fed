/*
 * Shows three help links, and each opens a dialog with one example screenshot. Each link gets its
 * own ScreenImageClickListener, which holds an index (0, 1 or 2) and the fragment. The listener
 * picks the image by that index and builds the dialog on the fragment's mActivity.
 */
package vn.dordera.ui.slideshow

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.slideshow.SlideshowViewModel
import app.ui.MainFragment
import vn.dordera.R

class SlideshowFragment : MainFragment() {
    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ViewModelProviders.of(this).get(SlideshowViewModel::class.java)
        return inflater.inflate(R.layout.fragment_slideshow, container, false)
    }

    /**
     * Only the superclass runs here; this fragment registers nothing that needs clearing.
     */
    public override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These indices must match the when branches in ScreenImageClickListener: 0 shows screen,
        // 1 shows screen_parent and 2 shows screen_compare_2_click.
        requireView().findViewById<TextView>(R.id.ei1).setOnClickListener(ScreenImageClickListener(0, this))
        requireView().findViewById<TextView>(R.id.ei2).setOnClickListener(ScreenImageClickListener(1, this))
        requireView().findViewById<TextView>(R.id.ei3).setOnClickListener(ScreenImageClickListener(2, this))
    }

    // shows the example screenshot picked by the type in a dialog
    private class ScreenImageClickListener(which: Int, obj: Any) : View.OnClickListener {
        /**
         * Set once in init; it selects which screenshot a click shows.
         */
        private val myType: Int
        /**
         * It is typed Any but cast to SlideshowFragment on every click, so any other object fails
         * with ClassCastException only when clicked.
         */
        private val mObject: Any
        override fun onClick(v: View) {
            // Each branch builds the same dialog with a different drawable. Any index other than
            // 0, 1 or 2 throws NullPointerException at click time, not at construction.
            when (myType) {
                0 -> {
                    val imageView: ImageView = ImageView((mObject as SlideshowFragment).mActivity)
                    imageView.setImageResource(R.drawable.screen)
                    AlertDialog.Builder((mObject as SlideshowFragment).mActivity)
                            .setView(imageView)
                            .setPositiveButton("OK", null)
                            .create()
                            .show()
                }
                1 -> {
                    val imageView: ImageView = ImageView((mObject as SlideshowFragment).mActivity)
                    imageView.setImageResource(R.drawable.screen_parent)
                    AlertDialog.Builder((mObject as SlideshowFragment).mActivity)
                            .setView(imageView)
                            .setPositiveButton("OK", null)
                            .create()
                            .show()
                }
                2 -> {
                    val imageView: ImageView = ImageView((mObject as SlideshowFragment).mActivity)
                    imageView.setImageResource(R.drawable.screen_compare_2_click)
                    AlertDialog.Builder((mObject as SlideshowFragment).mActivity)
                            .setView(imageView)
                            .setPositiveButton("OK", null)
                            .create()
                            .show()
                }
                else -> throw NullPointerException()
            }
        }

        init {
            myType = which
            mObject = obj
        }
    }
}
