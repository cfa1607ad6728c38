package cz.jalmevel.cityguide

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.preparator.CityguideDatabase
import cz.jalmevel.cityguide.utils.PushNotificationService
import cz.jalmevel.cityguide.utils.PushNotificationUtils
import cz.jalmevel.cityguide.utils.ReleaseTree
import cz.jalmevel.et_kutils.appContext
import timber.log.Timber

val firebaseCrashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()

class App : Application(), Configuration.Provider {

    companion object {
        lateinit var database: CityguideDatabase
    }

    // Set before the manifest's receivers are made (GeofenceBroadcastReceiver reads it when built).
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        appContext = this
    }

    override fun onCreate() {
        super.onCreate()
        // The code reads the theme's colours through appContext (getThemeColor(appContext, ...)).
        setTheme(R.style.AppTheme)
        // What the manifest's FirebaseInitProvider does before this on a device (a host that runs
        // no content providers skips it); the options come from res/values/google_services.xml.
        FirebaseApp.initializeApp(this)
        RemoteConfig.parseConfig()
        // The start-up import and the geofencing set-up read it synchronously on the main thread.
        database = Room.databaseBuilder(this, CityguideDatabase::class.java, "cityguide.db")
            .allowMainThreadQueries()
            .build()
        Timber.plant(if (BuildConfig.DEBUG) Timber.DebugTree() else ReleaseTree())
        // The push token's registration, weekly, and the topic choices not sent yet (WorkManager, online).
        PushNotificationService.callPeriodicalUpdate()
        PushNotificationUtils.handleOnAppStart()
    }

    // WorkManager (RemoteConfig's ConfigWorker) starts on demand with this configuration: this build
    // merges no library manifest, so its start-up initializer is not there. The app runs in one process,
    // named as its package: WorkManager runs work only there (under Robolectric the application info's
    // process name is lost once the manifest has meta-data).
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().setDefaultProcessName(packageName).build()
}
