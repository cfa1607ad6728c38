package cz.jalmevel.cityguide.viewModel

// The groups of MapViewModelNew.filtredItems: the map draws each on its own layer.
const val ITEMS_OTHER = "ITEMS_OTHER"
const val ITEMS_MHD = "ITEMS_MHD"
const val ITEMS_PARKING = "ITEMS_PARKING"
