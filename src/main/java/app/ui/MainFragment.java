package app.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import vn.dordera.MainActivity;
import vn.dordera.base.MainApplication;

/** Base of the app's screens: the activity and the application they run in, set when attached. */
public class MainFragment extends Fragment {
    public MainActivity mActivity;
    public MainApplication application;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
        application = (MainApplication) context.getApplicationContext();
    }
}
