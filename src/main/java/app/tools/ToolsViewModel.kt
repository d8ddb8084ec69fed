package app.tools

import androidx.lifecycle.ViewModel

/** View model of the settings screen; the screen keeps no state in it. */
class ToolsViewModel : ViewModel()
