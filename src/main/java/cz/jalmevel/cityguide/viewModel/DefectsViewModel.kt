package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.ViewModel

/** The view model of the "my defects" list (DefectsListFragment), which keeps no state of its own yet. */
class DefectsViewModel : ViewModel()
