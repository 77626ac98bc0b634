/*
 * Reacts to push messages and token events that come through the FCM service's handler interface,
 * turning them into system notifications, alarm sounds and in-app new-order state. onFcmMessage
 * ignores every bundle until a secret key is stored, then routes on the "type" extra. "new_order",
 * "public" and "remind_push" go to handleMessageByType, while "order_updated" refreshes the
 * visible list and re-checks waiting orders with the server. handleMessageByType keeps a running
 * new-order count in preferences, and that count drives the launcher badge and the multi-order
 * message. showNotification builds the system notification, using the channels from
 * getNotificationChannels chosen by getChannelId.
 */
package kr.co.dordetro.owner.fcm

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.AppVersionUtil
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.PreferenceUtil
import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.data.MessageEvent
import kr.co.dordetro.owner.fcm.push.PushStatus
import kr.co.dordetro.owner.network.api.Http403Exception
import kr.co.dordetro.owner.packet.OrderListType
import kr.co.dordetro.owner.sound.AlarmSoundController
import kr.co.dordetro.owner.sound.AlarmSoundPlayer
import kr.co.dordetro.owner.tracking.sendEvent
import kr.co.dordetro.owner.tracking.sendEventWithValue
import kr.co.dordetro.owner.ui.IntroActivity
import kr.co.dordetro.owner.ui.order.mapping.ApiOrderListSource
import kr.co.dordetro.owner.util.ui.UiUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

class FcmMessageHandler(context: Context) : OwnerFcmIntentService.FcmMessageHandlerInterface(context) {

    /**
     * Registers the token through AppExitHelper, then announces it on the EventBus and to
     * tracking. An exception from any step is logged rather than rethrown, and it skips the steps
     * after it.
     */
    override fun onRegistrationToken(context: Context, registrationId: String) {
        Logger.debug("FCMIntentService", "@Fcm onRegistered, reg_id=$registrationId")
        try {
            AppExitHelper.registerPushToken(DordetroOwnerApp.instance, registrationId)
            EventBus.getDefault().post(MessageEvent("event_fcm_registered"))
            sendEvent("token_register", "onRegistered")
        } catch (e: Exception) {
            Logger.error("FCMIntentService", "FCMIntentService, reg error=$e")
        }
    }

    /**
     * An unregistration failure is only logged and never reaches the caller.
     */
    override fun onUnregistration(context: Context, registrationId: String) {
        Logger.debug("FCMIntentService", "@Fcm onUnregistered, reg_id= $registrationId")
        try {
            AppExitHelper.unregisterPushToken()
        } catch (e: Exception) {
            Logger.error("FCMIntentService", "FCMIntentService, unreg error=$e")
        }
    }

    /**
     * Fetches the waiting-order list on the io scheduler. When the response says no alarm is
     * needed, it stops the alarm and resets the new-order indicator; otherwise any ringing alarm
     * keeps going.
     */
    protected fun onCheckWaitingOrderList() {
        Logger.debug("FCMIntentService", "onCheckWaitingOrderList")
        try {
            ApiOrderListSource.fetchOrderList(OrderListType.WAITING, null)
                .subscribeOn(Schedulers.io())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .doOnNext { sendEvent("order_updated", "onCheckWaitingOrderList", it.third.toString()) }
                .onErrorResumeNext { t: Throwable ->
                    Logger.error("FCMIntentService", t.message)
                    sendEvent("order_updated", "CHECK_ORDER_FAIL:" + t.message)
                    // A 403 gets the same reset as the no-alarm case, so the alarm stops and the
                    // indicator clears even though the fetch failed.
                    if (t is HttpException && t.code() == 403) {
                        AlarmSoundPlayer.stopAlarm()
                        DordetroOwnerApp.instance.showNewOrderEvent(PushStatus.NoPush)
                    }
                    // A 403 is wrapped as Http403Exception before it goes to Crashlytics, which
                    // reports it apart from other failures; every other error is recorded
                    // unchanged.
                    Firebase.crashlytics.recordException(if (t is HttpException && t.code() == 403) Http403Exception(t.message ?: "") else t)
                    // Swapping the error for an empty stream ends the chain quietly, so after an
                    // upstream failure neither subscribe callback runs.
                    Observable.empty()
                }
                .filter { it.third.orderListData != null }
                .subscribe(
                    { response ->
                        sendEvent("order_updated", "CHECK_ALARM_NEED:" + response.third.isAlarmNeeded)
                        // When isAlarmNeeded is true, nothing is changed here.
                        if (!response.third.isAlarmNeeded) {
                            AlarmSoundPlayer.stopAlarm()
                            DordetroOwnerApp.instance.showNewOrderEvent(PushStatus.NoPush)
                        }
                    }, {
                        Logger.debug(it.message)
                    })
        } catch (e: Exception) {
            // This catch only sees exceptions thrown while the chain is built; errors from the
            // request arrive through the Rx callbacks instead.
            e.printStackTrace()
            Logger.error("FCMIntentService", "FCMIntentService, reg error=$e")
        }
    }

    /**
     * Builds two channels from string arrays read as [id, name], so each array needs at least two
     * items. The default channel uses default importance, and the order channel uses high
     * importance with a red light. VISIBILITY_PRIVATE hides the content on a secure lock screen.
     */
    @TargetApi(Build.VERSION_CODES.O)
    override fun getNotificationChannels(): List<NotificationChannel> {
        val channelList = ArrayList<NotificationChannel>()
        with(resources.getStringArray(R.array.notification_channel_default)) {
            val channel = NotificationChannel(this[0], this[1], NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = ""
            channel.enableLights(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channelList.add(channel)
        }

        with(resources.getStringArray(R.array.notification_channel_order)) {
            val channel = NotificationChannel(this[0], this[1], NotificationManager.IMPORTANCE_HIGH)
            channel.description = ""
            channel.enableLights(true)
            channel.lightColor = ResourcesCompat.getColor(resources, android.R.color.holo_red_light, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channelList.add(channel)
        }

        return channelList
    }

    override fun onFcmMessage(context: Context, bundle: Bundle) {
        // Without a stored secret key, every message type is dropped, order updates included.
        if (TextUtils.isEmpty(PreferenceUtil.getString(context, "pref_key_secretkey", ""))) {
            return
        }

        Logger.debug("FCMIntentService", "@Fcm onMessage")

        // Missing extras default to empty strings, so later code never sees null. An empty or
        // unknown type matches no branch of the when and is ignored.
        val type = bundle.getString("type", "")
        val noticeMessage = bundle.getString("msg_single", "")
        val orderLink = bundle.getString("order_link", "")
        val orderTypeString = bundle.getString("order_type_str", "")
        val msgNewOrder = bundle.getString("msg_new_order", "")
        val multiMsgNewOrder = bundle.getString("msg_new_order_multi", "")
        when (type) {
            "public", "remind_push" -> {
                // Public and reminder pushes pass an empty multi-order template, since only new
                // orders format one.
                handleMessageByType(context, type, orderTypeString, noticeMessage, orderLink, "")
            }
            "order_updated" -> {
                // The on-screen list refreshes only in the foreground, but the server check below
                // runs in either case, so a background alarm can still be stopped.
                if (DordetroOwnerApp.instance.isResumed) {
                    DordetroOwnerApp.instance.getMainActivity()?.refreshOrderList()
                }
                onCheckWaitingOrderList()
            }
            "new_order" -> handleMessageByType(
                context,
                type,
                orderTypeString,
                msgNewOrder,
                orderLink,
                multiMsgNewOrder
            )
        }
    }

    private fun handleMessageByType(
        context: Context,
        type: String,
        orderTypeString: String,
        noticeMessage: String,
        orderLink: String,
        multiMsgNewOrder: String
    ) {
        // Starts as the single-order text and is replaced only when more than one non-express
        // order has built up.
        var finalNoticeMessage = noticeMessage
        when (type) {
            "new_order" -> {
                sendEvent("new_order", "newOrderPushOrPublic")
                var newOrderCount = PreferenceUtil.getInt(
                    context,
                    "pref_key_push_notice_count",
                    0
                )
                // Express orders are not added to the stored notice count
                if (orderTypeString.contains("익스프레스")) {
                    // The local value of 1 keeps the single-order message and an empty
                    // multipleMessage. The badge and the stored count are left as they were.
                    newOrderCount = 1
                } else {
                    // Example: a stored count of 2 becomes 3, so the msg_new_order_multi template
                    // is formatted with 3, and the badge and the stored count are both set to 3.
                    newOrderCount++
                    if (newOrderCount > 1) {
                        finalNoticeMessage = String.format(multiMsgNewOrder, newOrderCount)
                    }

                    // A badge failure is only logged, so the count below is still saved.
                    try {
                        UiUtils.setBadgeCount(
                            context,
                            newOrderCount
                        )
                    } catch (e: Exception) {
                        Logger.debug(e.message)
                    }
                    PreferenceUtil.setInt(
                        context,
                        "pref_key_push_notice_count",
                        newOrderCount
                    )
                }

                // Sound-off expires lazily. Only when a new order arrives at or after the stored
                // reset time is sound switched back on in preferences and the reset time cleared.
                // A reset time of 0 means no expiry.
                if (!AlarmSoundPlayer.isSoundOn) {
                    val currentTimeMillis = System.currentTimeMillis()
                    val resetTime = PreferenceUtil.getLong(
                        context,
                        "pref_key_sound_off_reset_time",
                        0L
                    )
                    if (resetTime != 0L && currentTimeMillis >= resetTime) {
                        PreferenceUtil.setBoolean(
                            context,
                            "pref_key_sound_on",
                            true
                        )
                        PreferenceUtil.setLong(
                            context,
                            "pref_key_sound_off_reset_time",
                            0L
                        )
                    }
                }

                // While the app is resumed, the in-app event stands in for the system notification
                // for new orders.
                if (!DordetroOwnerApp.instance.isResumed) {
                    showNotification(context, type, finalNoticeMessage, orderLink)
                }
                // multipleMessage is filled only when the count is above 1, so a first order or an
                // express order sends an empty string.
                DordetroOwnerApp.instance.showNewOrderEvent(
                    PushStatus.HasPush(
                        orderType = orderTypeString,
                        multipleMessage = if (newOrderCount > 1) finalNoticeMessage else ""
                    )
                )
                // Takeout orders always play sound 99
                AlarmSoundController.instance.playSound(
                    if (orderTypeString.contains("포장"))
                        99
                    else
                        AlarmSoundPlayer.getRingSetting(),
                    true
                )
                AlarmSoundPlayer.scheduleAlarmStop()

                // The played-sound event is tracked only when sound is on and not muted. ringSet
                // defaults to 3 and indexes arr_ring_set, so the stored value must lie within that
                // array.
                if (AlarmSoundPlayer.isSoundOn && !AlarmSoundPlayer.isMuted()) {
                    val ringSet = PreferenceUtil.getInt(
                        context,
                        "pref_key_sound_ring_set",
                        3
                    )
                    val ringSoundArray = resources.getStringArray(R.array.arr_ring_set)
                    val ringSound = ringSoundArray[ringSet]
                    sendEventWithValue(
                        "Push",
                        "alarm_sound.played",
                        "APP_ID=${GlobalData.getInstance()?.appId}, alarm_sound=$ringSound",
                        0L
                    )
                }
            }

            "public", "remind_push" -> {
                // Unlike new orders, public and reminder messages always post a system
                // notification, even in the foreground.
                showNotification(context, type, noticeMessage, orderLink)
                DordetroOwnerApp.instance.showNewOrderEvent(
                    PushStatus.HasPush(
                        pushType = type,
                        orderType = orderTypeString,
                        multipleMessage = noticeMessage,
                        orderLink = orderLink
                    )
                )

                // Plays the one-shot sound at the stored app volume (100 by default), and only
                // when sound is on.
                if (AlarmSoundPlayer.isSoundOn) {
                    AlarmSoundPlayer.playSoundOnce(
                        PreferenceUtil.getInt(context, "pref_key_sound_app_volume_set", 100),
                        99,
                        false
                    )
                }
            }
        }
    }

    private fun showNotification(context: Context, type: String, noticeMessage: String, orderLink: String) {
        // The tap opens IntroActivity marked with intent_type "gcm", and carries orderLink only
        // when one was sent.
        val intent = Intent(context, IntroActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("intent_type", "gcm")
        if (orderLink.isNotEmpty()) {
            intent.putExtra("orderLink", orderLink)
        }
        // With request code 0 and FLAG_CANCEL_CURRENT, each call cancels any earlier PendingIntent
        // matching this intent and creates a new one with the current extras.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        val channelId = getChannelId(type)
        val builder = NotificationCompat.Builder(context.applicationContext, channelId)
            .setSmallIcon(R.drawable.ic_push)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis() + 1000)
            .setContentTitle(context.getString(R.string.app_name2))
            .setContentText(noticeMessage)
            .setContentIntent(pendingIntent)
            .setPriority(Notification.PRIORITY_MAX)
            .setLights(ContextCompat.getColor(context, R.color.colorPrimary), 3000, 3000)

        // A full-screen intent is added only for public or reminder types, only while the app is
        // resumed, and only when AppVersionUtil allows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            (type.equals("public", true) || type.equals("remind_push", true)) &&
            DordetroOwnerApp.instance.isResumed &&
            AppVersionUtil.canShowFullScreen(context)
        ) {
            builder.setFullScreenIntent(pendingIntent, true)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(noticeMessage))
        }

        // A builder sound is set only when the app's sound setting is off; otherwise the builder
        // sets none.
        if (!AlarmSoundPlayer.isSoundOn) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        }

        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Public and reminder notifications use the current time cut to an Int as their id, so
        // each one stays as a separate entry. New-order notifications share the fixed id 59020, so
        // each replaces the one before it.
        if (type == "public" || type == "remind_push") {
            notificationManager.notify(System.currentTimeMillis().toInt(), builder.build())
        } else {
            notificationManager.notify(59020, builder.build())
            sendEvent(type, "generateNotification")
        }
    }

    /**
     * "order_updated" and "new_order" map to the order channel; every other type maps to the
     * default channel.
     */
    private fun getChannelId(type: String): String {
        return if (type == "order_updated" || type == "new_order") {
            getString(R.string.notification_order_channel_id)
        } else {
            getString(R.string.notification_default_channel_id)
        }
    }
}
