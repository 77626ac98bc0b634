/*
 * Top-level functions that forward screen, event and debug-push logs to TrackingLogger. sendEvent
 * fills in an empty label and a zero value when they are omitted, while sendEventWithValue
 * requires both.
 */
package kr.co.dordetro.owner.tracking

/**
 * 로깅을 담당하는 Facade 클래스
 */

fun sendScreen(screen: String?) {
    TrackingLogger.sendScreen(screen)
}

fun sendEvent(category: String, action: String, label: String = "", value: Long = 0L) {
    TrackingLogger.sendEvent(category, action, label, value)
}

fun sendEventWithValue(category: String, action: String, label: String, value: Long) {
    TrackingLogger.sendEvent(category, action, label, value)
}

fun sendDebugPush(pushType: String, callMethod: String, data: String = "") {
    TrackingLogger.sendDebugPush(pushType, callMethod, data)
}
