package cz.jalmevel.cityguide

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pl.gumyns.retrofit_progress.ProgressListener

class MainActivity : AppCompatActivity() {

    companion object {
        var instance: MainActivity? = null
    }

    /** Set by ImportCompleteHandler when the feed has been saved. */
    var dbImpoted = false

    // No view shows the download progress of the feed yet.
    var importerProgressListener: ProgressListener? = null

    // The routing after the import (InitAfterImport) needs the navigation controller, which does not
    // exist yet: until then the app opens the dashboard with what the database holds.
    private val initAfterImport: () -> Job = {
        GlobalScope.launch(Dispatchers.Main) {
            initDashboard()
            dbImpoted = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        checkMinimalVersion()
        handleBottomNavigation(false)
        ImportAndNavigate(CityguidePreparatorRepository(), this, this, initAfterImport).run()
    }

    override fun onDestroy() {
        if (instance == this) instance = null
        super.onDestroy()
    }

    fun handleBottomNavigation(show: Boolean) {
        bottomNavigation.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** After an import that failed (any code or message), says so; the app goes on with the stored content. */
    fun handleXmlError(code: Int?, msg: String?) {
        if (code == null && msg == null) return
        Toast.makeText(this, R.string.import_failed, Toast.LENGTH_LONG).show()
    }

    fun initDashboard() {
        handleBottomNavigation(true)
    }
}
