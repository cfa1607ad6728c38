package cz.jalmevel.cityguide

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.jalmevel.cityguide.utils.ReleaseTree
import cz.jalmevel.et_kutils.appContext
import timber.log.Timber

val firebaseCrashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        Timber.plant(if (BuildConfig.DEBUG) Timber.DebugTree() else ReleaseTree())
    }
}
