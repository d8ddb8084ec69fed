package app.slideshow;

import androidx.lifecycle.ViewModel;

/** View model of the examples screen; the screen keeps no state in it. */
public class SlideshowViewModel extends ViewModel {
}
