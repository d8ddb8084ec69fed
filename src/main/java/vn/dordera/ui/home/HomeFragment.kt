/*
 * Runs the home screen's start/stop button for a picker overlay and shows the screen size and
 * density figures. A tap first checks the overlay permission, then calls the activity's
 * accessibility check. The callbacks set in onViewCreated either request a screen-capture intent
 * or flip the button through toggleCapture. toggleCapture and updateCaptureButton keep the
 * capturing flag and the button text in step, and the code reads the button text to tell the start
 * state from the stop state. All listeners are installed in onViewCreated and cleared in
 * onDestroyView.
 */
package vn.dordera.ui.home

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import app.capture.AccessibilityChecker
import app.capture.BackgroundHandler
import app.capture.ScreenCapture
import app.capture.StopProjectionTask
import app.home.CountdownRunnable
import app.home.HomeViewModel
import app.geometry.PrefsStore
import app.ui.MainFragment
import com.google.android.material.button.MaterialButton
import java.util.Objects
import vn.dordera.R
import vn.dordera.base.MainApplication
import vn.dordera.ui.services.PickerService

class HomeFragment : MainFragment() {
    /**
     * True while the FAB shows its stop state: set by toggleCapture, or when the view opens while
     * PickerService runs. The application stopListener clicks the FAB only while this is true.
     */
    @JvmField
    var capturing = false

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The ViewModel is fetched only so that it is created for this fragment; the returned
        // instance is not kept.
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // The listeners call requireView(), which throws once the view is destroyed, so they must
        // not outlive the view.
        application.stopListener = null
        AccessibilityChecker.getInstance().callback = null
        mActivity.permissionCallback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // show the stop state while the picker service is still running
        if (mActivity.isServiceRunning(PickerService::class.java))
        {
            // A view rebuilt while the service runs would otherwise show the start text, and later
            // button-text checks would then choose the wrong branch.
            val fab: MaterialButton = requireView().findViewById<MaterialButton>(R.id.fab)
            val stop_capture: String = getString(R.string.stop_capture)
            updateCaptureButton(fab, stop_capture)
            capturing = true
        }

        // FAB to start/stop a picker view
        requireView().findViewById<Button>(R.id.fab).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val activity = mActivity

                // Overlay permission is a runtime setting only from API 23 (M). Below that the
                // check is skipped and the tap goes straight to the accessibility check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity))
                { // check permission
                    AlertDialog.Builder(context)
                            .setTitle(R.string.alert_require_permission_title)
                            .setMessage(R.string.alert_require_permission)
                            .setNegativeButton("OK", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    val activity = mActivity

                                    // The check runs again at OK time because the permission may
                                    // have been granted while the dialog was open. 70 is the
                                    // request code the activity gets back with the result.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) { // check permission
                                        val intent: Intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()))
                                        activity.startActivityForResult(intent, 70)
                                    }
                                }
                            })
                            .create()
                            .show()
                } else {
                    // This line is reached only when overlays are allowed, or on API levels below
                    // M.
                    mActivity.checkAccessibility()
                }
            }
        })

        // help for enabling the service
        requireView().findViewById<TextView>(R.id.help_enable_service).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The help picture is shown in a plain dialog built around a single ImageView.
                val imageView: ImageView = ImageView(mActivity)
                imageView.setImageResource(R.drawable.hep_service)
                AlertDialog.Builder(mActivity)
                        .setView(imageView)
                        .setPositiveButton("OK", null)
                        .create()
                        .show()
            }
        })

        // bad performance
        requireView().findViewById<TextView>(R.id.bad_performance).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AlertDialog.Builder(mActivity)
                        .setMessage(R.string.gui_quit)
                        .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val service = vn.lanrotor.screencapture.AccessibilityService.instance
                                // disableSelf needs API 24 (N), and the service instance may be
                                // null, so both are checked first.
                                if (service != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    service.disableSelf()
                                }
                                // The app-details settings page for this package opens in every
                                // case, even when the service was not disabled above.
                                val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val uri: Uri = Uri.fromParts("package", mActivity.getPackageName(), null)
                                intent.data = uri
                                startActivity(intent)
                            }
                        })
                        .create()
                        .show()
            }
        })
        // This callback ignores the Boolean it receives. toggleCapture(true) switches to the stop
        // state only if the button shows the start text; otherwise it runs the stop path.
        mActivity.permissionCallback = object : AccessibilityChecker.AccessibilityCallback {
            override fun onResult(b: Boolean) {
                toggleCapture(this@HomeFragment, true)
            }
        }
        AccessibilityChecker.getInstance().callback = object : AccessibilityChecker.BooleanCallback {
            public override fun onResult(accessibilityWorking: Boolean) {
                // restartActivity runs before the result is looked at, for both outcomes.
                mActivity.restartActivity()
                if (accessibilityWorking) {
                    // The view work is posted so that it runs on the UI thread, whatever thread
                    // delivered the result.
                    mActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            val fab: Button = requireView().findViewById<Button>(R.id.fab)
                            // The button text decides the branch. Start text means nothing is
                            // capturing, so a projection is requested; any other text means
                            // capture is on, so it is turned off.
                            if (fab.getText().equals(getString(R.string.start_capture))) {
                                val activity = mActivity
                                val capture: ScreenCapture = ScreenCapture.getInstance()
                                Objects.requireNonNull(activity, "Need Activity")
                                // The manager and request code 69 are stored on the ScreenCapture
                                // singleton before the intent starts, so both are already set when
                                // the activity receives the result for code 69.
                                val systemService = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?
                                capture.projectionManager = systemService
                                // If the system returns no manager, this throws with the given
                                // message before the !! below is reached.
                                Objects.requireNonNull(systemService, "ProjectManager not working")
                                capture.requestCode = 69
                                activity.startActivityForResult(systemService!!.createScreenCaptureIntent(), 69)
                            } else {
                                toggleCapture(this@HomeFragment, false)
                            }
                        }
                    })
                } else {
                    toggleCapture(this@HomeFragment, false)
                }
            }
        }
        application.stopListener = object : MainApplication.StopListener {
            override fun onStop() {
                // performClick runs the same FAB listener as a user tap, including the permission
                // and accessibility checks, instead of calling toggleCapture directly.
                if (capturing) {
                    val fab: Button = requireView().findViewById<Button>(R.id.fab)
                    fab.performClick()
                }
            }
        }
        // A stored true means pixels; false, the default, shows dp.
        val isPixel: Boolean = PrefsStore.getInstance().getValue("PREF_UNIT_SELECTED", Boolean::class.javaObjectType, false)
        val unit: String = if (isPixel) "px" else "dp"
        requireView().findViewById<TextView>(R.id.unit).setText("Screen info (width x height): " + unit)

        // screen info
        val scale: Float = if (isPixel) 1f else application.density
        // Dividing by density turns pixels into dp. With density 2.75, a 1080-pixel width gives
        // 1080 / 2.75 = 392.7, which toInt truncates to 392. In px mode scale is 1, so the raw
        // values show.
        requireView().findViewById<TextView>(R.id.usable_screen).setText((application.screenWidth / scale).toInt().toString() + " x " + (application.screenHeight / scale).toInt())
        requireView().findViewById<TextView>(R.id.screen_size).setText((application.realScreenSize.x / scale).toInt().toString() + " x " + (application.realScreenSize.y / scale).toInt())

        // screen densities
        requireView().findViewById<TextView>(R.id.tv_density).setText((application.density * 160).toString() + "")
        // Multiplying density by 160 gives dpi, since Android scales density against a 160 dpi
        // baseline: density 2.75 shows 440.0. This line shows the factor itself.
        requireView().findViewById<TextView>(R.id.tv_density_metric).setText(application.density.toString() + "")
    }

    companion object {
        /**
         * Turning on succeeds only while the button shows the start text; it then sets capturing,
         * switches to the stop state and returns. Every other call stops, including on=true while
         * the stop text is showing. The projection stop is queued, the button returns to the start
         * state, capturing is cleared and the application's serviceListener, if set, is told to
         * stop.
         */
        @JvmStatic
        fun toggleCapture(homeFragment: HomeFragment, on: Boolean) {
            if (on && homeFragment.requireView().findViewById<Button>(R.id.fab).text.toString().equals(homeFragment.getString(R.string.start_capture))) {
                homeFragment.capturing = true
                homeFragment.updateCaptureButton(homeFragment.requireView().findViewById<MaterialButton>(R.id.fab), homeFragment.getString(R.string.stop_capture))
                return
            }
            Log.e("Manager", "stopProjection")
            val capture: ScreenCapture = ScreenCapture.getInstance()
            // The stop task is posted to the BackgroundHandler's handler. It therefore runs later
            // on that handler's thread, after this method has already updated the button.
            BackgroundHandler.getInstance().getHandler().post(StopProjectionTask(capture))
            homeFragment.updateCaptureButton(homeFragment.requireView().findViewById<MaterialButton>(R.id.fab), homeFragment.getString(R.string.start_capture))
            homeFragment.capturing = false
            val serviceListener: MainApplication.StopListener? = homeFragment.application.serviceListener
            serviceListener?.onStop()
        }
    }

    /**
     * Disables the button and colours it by the target text: primary for the start text, accent
     * for anything else. It dims the background to alpha 100 of 255, picks one of two icons by the
     * same test, then posts a CountdownRunnable carrying the text to show.
     */
    fun updateCaptureButton(button: MaterialButton, buttonText: String) {
        button.isEnabled = false
        button.setBackgroundColor(ContextCompat.getColor(
                mActivity
        , (if (buttonText.equals(getString(R.string.start_capture))) R.color.colorPrimary else R.color.colorAccent)))
        var background: Drawable = button.background
        background.alpha = 100
        button.setIcon((if (buttonText.equals(getString(R.string.start_capture))) mActivity.getDrawable(2131165395) else mActivity.getDrawable(2131165398)))
        button.post(CountdownRunnable(this, button, buttonText))
    }
}
