package cz.jalmevel.cityguide

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import cz.jalmevel.localserver.LocalServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app as a user starts it: the local server serves the content feed, MainActivity imports it and
 * routes; [start] returns once the start-up import and routing have ended. The server stops after
 * the test (other tests need port 8377 free).
 */
class StartedApp : ExternalResource() {
    override fun before() {
        LocalServer.start()
    }

    override fun after() {
        LocalServer.start().stop()
    }

    fun start(extras: Intent.() -> Unit = {}): MainActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).apply(extras)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idleUntil { !activity.dbImpoted && activity.navigator.isDashboardAdded() }
        idle()
        return activity
    }
}

/** Runs the main looper until [done] (background work such as the import posts back to it). */
fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    check(done()) { "timed out" }
}

/** Lets posted work and LiveData queries finish. */
fun idle() = repeat(10) {
    Thread.sleep(20)
    shadowOf(Looper.getMainLooper()).idle()
}

val MainActivity.currentScreen: Fragment?
    get() = supportFragmentManager.findFragmentById(R.id.container)
