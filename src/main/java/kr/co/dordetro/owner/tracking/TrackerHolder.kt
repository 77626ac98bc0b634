package kr.co.dordetro.owner.tracking

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp

object TrackerHolder {
    /**
     * Built on first use, so DordetroOwnerApp.gInstance must already be set before any tracking
     * call.
     */
    private val gTracker: Tracker by lazy {
        val analytics: GoogleAnalytics = GoogleAnalytics.getInstance(DordetroOwnerApp.gInstance)
        val tracker = analytics.newTracker(DordetroOwnerApp.gInstance.getString(R.string.ga_trackingId))
        // Applies advertising-ID collection to every hit sent through this tracker.
        tracker.enableAdvertisingIdCollection(true)

        return@lazy tracker
    }


    fun getTracker(): Tracker {
        return gTracker
    }
}
