package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.viewModel.MpItemsViewModel

/** A marketplace screen whose items and filter its dialogs (MPFilterDialogFragment) share. */
interface MpItemsViewModelInterface {
    val mpItemsViewModel: MpItemsViewModel
}

/** Hears that an item was edited (MpItemCreateFragment in the detail); null: nothing changed. */
interface IItemChangedDelegate {
    fun changed(item: MPItem?)
}

/** Hears that something it shows was changed elsewhere (a rating given). */
interface IMpRefreshDelegate {
    fun refresh()
}
