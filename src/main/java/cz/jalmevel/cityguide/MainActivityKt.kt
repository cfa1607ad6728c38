/*
 * Shared string keys for intent extras, deep-link item fields and notification IDs, plus a global
 * accessor that exposes the current MainActivity instance as a Context.
 */
@file:JvmName("MainActivityKt")

package cz.jalmevel.cityguide

import android.content.Context

val TOOLBAR_DONT_SHOW_BACK = "TOOLBAR_DONT_SHOW_BACK"

val DEEPLINK_ITEM_TYPE = "DEEPLINK_ITEM_TYPE"
val DEEPLINK_ITEM_GUID = "DEEPLINK_ITEM_GUID"
val DEEPLINK_ITEM_URL = "DEEPLINK_ITEM_URL"
val DEEPLINK_ITEM_TITLE = "DEEPLINK_ITEM_TITLE"
val DEEPLINK_ITEM_BODY = "DEEPLINK_ITEM_BODY"
val DEEPLINK_TICKET_ID = "DEEPLINK_TICKET_ID"
val DEEPLINK_SURVEY_ID = "DEEPLINK_SURVEY_ID"
val DEEPLINK_SHOP_ITEM_ID = "DEEPLINK_SHOP_ITEM_ID"

val NOTIFICATION_ID = "NOTIFICATION_ID"

/**
 * The type is nullable, so callers must handle having no activity.
 */
val activityContext: Context?
    get() = MainActivity.instance
