package cz.jalmevel.cityguide.model

/** The texts of the new-version dialog (Firebase key new_app_alert). */
class NewVersionDialogTexts(val text: String, val title: String)
