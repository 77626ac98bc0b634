/*
 * Loads order lists for two tabs, waiting and processing orders, and publishes the results on
 * subjects that the tab screens subscribe to. Callers push a list type and an optional cursor into
 * the request subject. A single stream debounces these requests and fetches from the repository.
 * It sends a response to the full-list subject when the request had no cursor, and to the
 * additional-list subject when it had one. Along the way it publishes both tab counts and stores
 * the current total, the alarm flag, hasNext for each type and the next cursor. A failed fetch
 * becomes an error message and an empty result, so the stream stays subscribed.
 */
package kr.co.dordetro.owner.ui.orderlist2

import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.common.ActionViewModel
import kr.co.dordetro.owner.packet.OrderListInfoByType
import kr.co.dordetro.owner.packet.OrderListType
import kr.co.dordetro.owner.packet.data.OrderListInfoData
import kr.co.dordetro.owner.ui.orderlist.domain.OrderListSource
import kr.co.dordetro.owner.ui.order.mapping.ApiOrderListSource
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.PreferenceUtil
import kr.co.dordetro.owner.util.plusAssign
import retrofit2.HttpException
import java.util.concurrent.TimeUnit

class OrderListMainViewModel(
    private val repository: OrderListSource = ApiOrderListSource
) : ActionViewModel() {

    private val loadingSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val tabCountSubject: PublishSubject<Pair<Int, Int>> = PublishSubject.create()
    private val positionSubject: PublishSubject<Int> = PublishSubject.create()
    private val errorMessageSubject: PublishSubject<String> = PublishSubject.create()
    private val orderListRequestSubject: PublishSubject<Pair<OrderListType, String?>> = PublishSubject.create()
    private val orderListSubject: PublishSubject<Pair<OrderListType, List<OrderListInfoData>>> = PublishSubject.create()
    private val additionalOrderListSubject: PublishSubject<Pair<OrderListType, List<OrderListInfoData>>> = PublishSubject.create()

    /**
     * Filled only from responses, so a type that has had no response yet reads as false in
     * hasNextForTab.
     */
    private val hasNextByType = HashMap<OrderListType, Boolean>()

    /**
     * Cursor for the next page: set from responses and given back after a failed page request,
     * then read by callers and passed to requestOrderListByNumber.
     */
    private var lastOrderNumber: String? = null
    private var alarmNeeded: Boolean = true
    private var currentTotalCount: Int = 0

    init {
        // Requests run on the io scheduler. Debounce keeps only the last request of any burst
        // within 300 ms, and switchMap drops the result of a fetch still running when a newer
        // request arrives.
        disposables += orderListRequestSubject
            .observeOn(Schedulers.io())
            .debounce(DEBOUNCE_TIME_IN_MS, TimeUnit.MILLISECONDS)
            .switchMap { (type, lastOrderNum) ->
                if (lastOrderNum != null) {
                    // Only page requests, which carry a cursor, show the loading indicator; a full
                    // reload does not.
                    showLoading()
                }
                repository.fetchOrderList(type, lastOrderNum)
                    .onErrorResumeNext { throwable: Throwable ->
                        hideLoading()
                        // A failed page gives its cursor back, so scrolling to the end asks again.
                        if (lastOrderNum != null && lastOrderNumber == null) setLastOrderNumber(lastOrderNum)
                        // Only an HTTP error has a body to parse, read as OrderListInfoByType for
                        // its errorMessage. A parse failure is logged and gives an empty message,
                        // and so does any other throwable.
                        val errorMsg = if (throwable is HttpException) {
                            val response = throwable.response()
                            try {
                                Gson().fromJson(response?.errorBody()?.string(), OrderListInfoByType::class.java)
                                    .errorMessage
                            } catch (ex: Exception) {
                                Logger.error(TAG, ex.message)
                                ""
                            }
                        } else {
                            ""
                        }
                        errorMessageSubject.onNext(errorMsg ?: "")
                        // Completing empty instead of failing keeps the outer subscription alive
                        // for later requests.
                        Observable.empty()
                    }
            }
            .observeOn(Schedulers.io())
            .subscribe({ (type, lastOrderNum, data) ->
                val hasNext = data.hasNext
                val waitingOrderTotalCount = data.waitingTotalCount
                val processingOrderTotalCount = data.processingTotalCount

                // A response without orderListData counts as an empty list, so the request stream
                // stays subscribed for later requests.
                val newList = data.orderListData ?: emptyList()
                tabCountSubject.onNext(Pair(0, waitingOrderTotalCount))
                tabCountSubject.onNext(Pair(1, processingOrderTotalCount))
                // The drawer shows its new-order badge from this stored count.
                PreferenceUtil.setInt(DordetroOwnerApp.appContext, "pref_key_waiting_order_count", waitingOrderTotalCount)
                // The stored total follows the type just fetched, so it belongs to whichever tab
                // requested last.
                setCurrentTotalCount(if (type == OrderListType.WAITING) waitingOrderTotalCount else processingOrderTotalCount)
                isAlarmNeeded = data.isAlarmNeeded
                hasNextByType[type] = hasNext

                // The cursor is the order number of the seventh item, at index 6. With hasNext
                // true and 10 items it becomes newList[6].orderNumber. With fewer than 7 items, or
                // hasNext false, it is left as it was.
                if (hasNext && newList.size >= 7) {
                    setLastOrderNumber(newList[6].orderNumber)
                }
                // A request with a cursor is a further page and goes to the additional-list
                // subject; otherwise the list replaces the tab's contents.
                if (lastOrderNum != null) {
                    additionalOrderListSubject.onNext(Pair(type, newList))
                } else {
                    orderListSubject.onNext(Pair(type, newList))
                }
                hideLoading()
            }, { throwable: Throwable ->
                Logger.error(TAG, throwable.message)
                // Reached only if the success handler throws; the subscription then ends and later
                // requests are not fetched.
                errorMessageSubject.onNext("")
            })
    }

    companion object {
        private const val TAG = "OrderListMainViewModel"
        private const val DEBOUNCE_TIME_IN_MS = 300L
    }

    private fun hideLoading() = loadingSubject.onNext(false)

    private fun showLoading() = loadingSubject.onNext(true)

    /**
     * Tab 0 maps to WAITING and tab 1 to PROCESSING; any other index, such as 5 or -1, also falls
     * back to WAITING.
     */
    private fun toOrderListType(tabIndex: Int): OrderListType =
        when(tabIndex) {
            0 -> OrderListType.WAITING
            1 -> OrderListType.PROCESSING
            else -> OrderListType.WAITING
        }

    fun hasNextForTab(tabIndex: Int): Boolean = hasNextByType[toOrderListType(tabIndex)] ?: false

    fun requestOrderList(tabIndex: Int) =
        orderListRequestSubject.onNext(Pair(toOrderListType(tabIndex), null))

    fun requestOrderListByNumber(tabIndex: Int, lastOrderNumber: String) =
        orderListRequestSubject.onNext(Pair(toOrderListType(tabIndex), lastOrderNumber))

    fun emitTabPosition(position: Int) {
        positionSubject.onNext(position)
    }

    fun setCurrentTotalCount(currentTotalCount: Int) {
        this.currentTotalCount = currentTotalCount
    }

    fun getCurrentTotalCount(): Int = currentTotalCount

    fun getAdditionalOrderListSubject() = additionalOrderListSubject

    fun getOrderListSubject() = orderListSubject

    fun getLastOrderNumber() = lastOrderNumber

    fun setLastOrderNumber(lastOrderNumber: String?) {
        this.lastOrderNumber = lastOrderNumber
    }

    fun getLoadingSubject() = loadingSubject

    fun getPositionSubject() = positionSubject

    fun getErrorMessageSubject() = errorMessageSubject

    fun getTabCountSubject() = tabCountSubject

    var isAlarmNeeded: Boolean
        get() = alarmNeeded
        set(alarmNeeded) {
            this.alarmNeeded = alarmNeeded
        }
}
