/*
 * Foreground service that shows a draggable tinted handle through a MeasureController. onCreate
 * promotes the service to foreground with a notification, builds the handle from the screen
 * metrics MainApplication cached, wires the controller's click listener, delegate, layout params
 * and drag listener, then adds the handle to the window manager. It registers itself as the
 * application's serviceListener, so onStop hides the controller's views. onDestroy forwards to the
 * application's stopListener.
 */
package vn.dordera.ui.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.geometry.PrefsStore;
import app.measure.overlay.DragTouchListener;
import app.measure.overlay.DraggableImageView;
import app.measure.overlay.MeasureController;
import app.measure.overlay.PickerClickListener;
import app.measure.overlay.PickerDelegate;
import app.model.ColorPalette;

import vn.dordera.MainActivity;
import vn.dordera.R;
import vn.dordera.base.MainApplication;

public class PickerService extends Service implements MainApplication.StopListener {

    public String channelId = "Layout Mesuare Channel";
    public MainApplication application;
    public MeasureController controller;
    public NotificationManager notificationManager;


    /**
     * Also caches the NotificationManager in a field. On O and later the channel is created only
     * when it is missing. Tapping the notification relaunches MainActivity with launcher action
     * and category.
     */
    public final Notification buildNotification() {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(channelId) == null) {
                CharSequence name = getString(R.string.app_name);
                NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, DEFAULT_FLAGS);

        NotificationCompat.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(this,
                    channelId);
        } else {
            // Before O no channel exists, so null is passed as the channel id.
            mBuilder = new NotificationCompat.Builder(this, null);
        }
        RemoteViews collapseView = new RemoteViews(getPackageName(), R.layout.notification);

        mBuilder.setContent(collapseView);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        mBuilder.setOnlyAlertOnce(true);
        // Ongoing keeps the notification from being swiped away while the service stays in the
        // foreground.
        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);

        return mBuilder.build();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system will not recreate the service after killing it. All setup lives in onCreate,
        // so repeated start requests add nothing.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        buildNotification();
        // From Q the foreground type is passed as media projection. Both branches post under
        // notification id 2890.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(2890,
                    buildNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

        } else {
            startForeground(2890, buildNotification());
        }
        this.application = ((MainApplication) getApplication());


        controller = new MeasureController(application);


        Drawable myDrawable = getResources().getDrawable(R.drawable.bull_eyes, null);

        // Fixes the drawable at 200 by 200 pixels before the handle uses it.
        myDrawable.setBounds(0, 0, 200, 200);

        // Uses the black colour of the saved ColorPalette, or of a new default palette when none
        // is stored.
        myDrawable.setTint(PrefsStore.getInstance().getValue("PREF_APP_SETTING", ColorPalette.class, new ColorPalette()).black);

        // Size of the screen area taken by the system bars
        Context appContext = application.getApplicationContext();
        Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Display realDisplay = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        realDisplay.getRealSize(realSize);
        Point hiddenSize;
        // A width shortfall gives a strip of that width by the usable height. Otherwise a height
        // shortfall gives full width by that height, and with no shortfall the point is empty.
        // Example: usable 1080x2200 and real 1080x2340 give (1080, 140).
        if (size.x < realSize.x) {
            hiddenSize = new Point(realSize.x - size.x, size.y);
        } else if (size.y < realSize.y) {
            hiddenSize = new Point(size.x, realSize.y - size.y);
        } else {
            hiddenSize = new Point();
        }

        // Only the vertical extent of hiddenSize reaches the handle.
        DraggableImageView handle = new DraggableImageView(this, myDrawable, application.statusBarHeight, application.screenWidth, application.screenHeight, hiddenSize.y);
        PickerClickListener clickListener = new PickerClickListener(this);
        PickerDelegate delegate = new PickerDelegate(this);
        controller.handleView = handle;
        controller.clickListener = clickListener;
        controller.delegate = delegate;
        // These params are kept on the controller and shared with the drag listener built next.
        WindowManager.LayoutParams params = controller.layoutParams = MeasureController.createLayoutParams();
        // Reads controller.handleView, so the handle must be assigned to the controller first.
        DragTouchListener touchListener = new DragTouchListener(controller, controller.handleView, params);
        controller.touchListener = touchListener;
        controller.handleView.setOnTouchListener(touchListener);
        controller.windowManager.addView(controller.handleView, MeasureController.createLayoutParams());

        // Registered last, so onStop reaches a fully wired controller.
        application.serviceListener = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the foreground notification.
        stopForeground(true);
        Log.e("PickerService", "onDestroy() , service stopped...");
        if (application.stopListener != null) {
            application.stopListener.onStop();
        }
    }

    @Override
    public void onStop() {
        Log.e("onSTOP", "------");
        // Reached through application.serviceListener.
        controller.hideAll();
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    public static final int DEFAULT_FLAGS = 0;


}
