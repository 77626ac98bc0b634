package kr.co.dordetro.owner.tracking

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.util.Logger

object TrackerHolder {
    /**
     * Built on first use, so DordetroOwnerApp.instance must already be set before any tracking
     * call.
     */
    private val gTracker: Tracker by lazy {
        val analytics: GoogleAnalytics = GoogleAnalytics.getInstance(DordetroOwnerApp.instance)
        val tracker = analytics.newTracker(DordetroOwnerApp.instance.getString(R.string.ga_trackingId))
        // Applies advertising-ID collection to every hit sent through this tracker.
        tracker.enableAdvertisingIdCollection(true)

        return@lazy tracker
    }


    fun getTracker(): Tracker {
        return gTracker
    }

    /**
     * Called from DordetroOwnerApp.onCreate: builds the tracker there, so the first screen's hit
     * finds it ready. A failure is logged and leaves the tracker to be built on first use.
     */
    object AnalyticsInitializer {
        @JvmStatic
        fun initialize() {
            try {
                getTracker()
            } catch (e: Exception) {
                Logger.error("Tracking", "initialize google analytics error=$e")
            }
        }
    }
}
