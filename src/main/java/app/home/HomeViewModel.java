package app.home;

import androidx.lifecycle.ViewModel;

/** View model of the home screen; the screen keeps no state in it. */
public class HomeViewModel extends ViewModel {
}
