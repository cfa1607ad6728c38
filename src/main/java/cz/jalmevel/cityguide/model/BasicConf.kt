package cz.jalmevel.cityguide.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** What a marketplace list lets the user do ([actionsAvailable]), as its server says. */
@Parcelize
class BasicConf(var actionsAvailable: List<MpAction>? = null) : Parcelable

/** An action of the list and whether it needs the user signed in. */
@Parcelize
class MpAction(var actionType: MPActionType? = null, var authorizationType: MPAuthorizationType? = null) : Parcelable

enum class MPActionType { ADD, MY_LIST, MODIFIE, REMOVE, COMMENT, RATING, REPORT }

enum class MPAuthorizationType { NONE, LOGIN_REQUIRED }
