/*
 * Stand-in for Firebase Instance ID (firebase-iid, not served), the token service of Firebase Cloud
 * Messaging: on a device Google Play services has Google's servers issue the installation's push
 * token; this machine has no Play services. The served firebase-messaging library takes the token
 * from the component that provides FirebaseInstanceIdInternal (firebase-iid-interop), which is this
 * one, registered by [Registrar] (the manifest's ComponentDiscoveryService). It issues the
 * installation one token ("<installation id>:<key>") when first asked and keeps it in its own
 * preferences; deleteToken drops it, and the next ask issues a new one. It calls no listener: a new
 * token and the messages reach the app's messaging service as Firebase delivers them, through the
 * service's intents (NEW_TOKEN, RECEIVE).
 */
package com.google.firebase.iid

import android.content.Context
import android.util.Base64
import androidx.core.content.edit
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.Dependency
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import java.security.SecureRandom

class FirebaseInstanceId(context: Context) : FirebaseInstanceIdInternal {
    private val prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)

    override fun getId(): String = prefs.getString(ID, null) ?: random(16).also { prefs.edit { putString(ID, it) } }

    @Synchronized
    override fun getToken(): String {
        prefs.getString(TOKEN, null)?.let { return it }
        val token = "$id:${random(96)}"
        prefs.edit { putString(TOKEN, token) }
        return token
    }

    override fun getTokenTask(): Task<String> = Tasks.forResult(token)

    @Synchronized
    override fun deleteToken(senderId: String, scope: String) = prefs.edit { remove(TOKEN) }

    override fun addNewTokenListener(listener: FirebaseInstanceIdInternal.NewTokenListener) {
    }

    private fun random(bytes: Int): String = Base64.encodeToString(ByteArray(bytes).also { SecureRandom().nextBytes(it) },
        Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    private companion object {
        const val ID = "id"
        const val TOKEN = "token"
    }
}

/** Makes [FirebaseInstanceId] the app's FirebaseInstanceIdInternal. */
class Registrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> = listOf(
        Component.builder(FirebaseInstanceIdInternal::class.java)
            .add(Dependency.required(FirebaseApp::class.java))
            .factory { FirebaseInstanceId(it.get(FirebaseApp::class.java).applicationContext) }
            .build()
    )
}
