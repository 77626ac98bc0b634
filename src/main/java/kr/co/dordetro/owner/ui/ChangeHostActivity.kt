/*
 * Lets the user pick or type the server base URL and then switches the app to it. The edit field
 * starts with the current ApiClient.baseUrl, and tapping a row in the fixed host list copies that
 * row into it. OK runs unregister. With no stored secret key the host is saved at once. Otherwise
 * the device is first unregistered on the current server, and the host is saved only after an "ok"
 * result. saveHost stores the host, rebuilds the API client and restarts the app at IntroActivity
 * in a fresh task.
 */
package kr.co.dordetro.owner.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.packet.CommonError
import kr.co.dordetro.owner.packet.UnregisterResult
import kr.co.dordetro.owner.service.account.AccountRepository
import kr.co.dordetro.owner.setting.OwnerSettings
import kr.co.dordetro.owner.network.api.ApiClient
import kr.co.dordetro.owner.ui.common.ui.BaseActivity
import kr.co.dordetro.owner.ui.toolbar.MainToolbar
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.PreferenceUtil
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import java.util.concurrent.TimeUnit
import android.widget.AdapterView

class ChangeHostActivity : BaseActivity() {
    /**
     * Built on first use in setupViews with the application context, from buildHostList.
     */
    val adapter by lazy { HostListAdapter(DordetroOwnerApp.gContext, R.layout.list_host, buildHostList()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, whose findViewById calls would otherwise fail.
        setContentView(R.layout.activity_changehost)

        initLayout()
        setToolbarMode(MainToolbar.MODE_BACK)
        titleBar.setCustomTitle(getString(R.string.changing_host_menu))

        setupViews()
    }

    /**
     * Row order here is display order. OK reads the edit field, not the list, so a typed host
     * works as well.
     */
    private fun buildHostList(): ArrayList<String> {
        return ArrayList<String>().apply {
            add("https://owner.app.example")
            add("https://staging.app.example")
            add("https://a-staging.app.example")
            add("https://b-staging.app.example")
            add("https://c-staging.app.example")
            add("https://e-staging.app.example")
            add("https://f-staging.app.example")
            add("https://g-staging.app.example")
            add("https://h-staging.app.example")
            add("https://i-staging.app.example")
            add("https://j-staging.app.example")
            add("https://k-staging.app.example")
            add("https://l-staging.app.example")
            add("https://m-staging.app.example")
            add("https://smarttv-staging.app.example")

            add("https://next-staging.app.example")
            add("http://next.app.example")
        }
    }

    private fun setupViews() {
        findViewById<EditText>(R.id.et_host).setText(ApiClient.baseUrl)

        findViewById<ListView>(R.id.lv_host).apply {
            adapter = this@ChangeHostActivity.adapter
            // A tap only fills the edit field; nothing is saved until OK is pressed.
            onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val item = this@ChangeHostActivity.adapter.getItem(position)
                this@ChangeHostActivity.findViewById<EditText>(R.id.et_host).setText(item)
            }
        }

        findViewById<Button>(R.id.btn_ok).setOnClickListener {
            unregister()
        }
    }

    private fun unregister() {
        // An empty value, which is the default when nothing is stored, skips the server call.
        val secretKey = PreferenceUtil.getPref(this, "pref_key_secretkey", "")

        if (secretKey.isEmpty()) {
            saveHost()
        } else {
            AccountRepository
                .unregisterDevice(secretKey)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnError(ApiClient.handleErrors(object : io.reactivex.functions.Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        // The default text is replaced only when a non-2xx response carries a JSON
                        // body with a non-empty errorMessage. Parse failures are logged and the
                        // default is kept.
                        var errorMsg = getString(R.string.unregister_fail)
                        if (e is HttpException) {
                            var response: Response<*>? = e.response()
                            if (response != null) {
                                if (!response.isSuccessful()) {
                                    // parse the response body …
                                    try {
                                        val responseErrorBody: ResponseBody? = response.errorBody()
                                        val commonError = Gson().fromJson(responseErrorBody?.string(), CommonError::class.java)
                                        if (commonError != null && commonError.errorMessage != null && commonError.errorMessage!!.length > 0) {
                                            errorMsg = commonError.errorMessage!!
                                        }
                                    } catch (exception: Exception) {
                                        Logger.debug(exception.message)
                                    }
                                }
                            }
                        }

                        // The toast is shown for every error, HTTP or not.
                        Toast.makeText(this@ChangeHostActivity, errorMsg, Toast.LENGTH_SHORT).show()
                    }
                }))
                .subscribe(object : io.reactivex.subscribers.DefaultSubscriber<UnregisterResult>() {
                    override fun onNext(result: UnregisterResult) {
                        // Any result other than "ok" (case-insensitive) leaves the credentials and
                        // the host unchanged and shows no message.
                        if ("ok".equals(result.result, true)) {
                            // The stored app id, secret key and phone are emptied so none of them
                            // carry over to the new host.
                            PreferenceUtil.setPref(this@ChangeHostActivity, "pref_key_app_id", "")
                            PreferenceUtil.setPref(this@ChangeHostActivity, "pref_key_secretkey", "")
                            PreferenceUtil.setPref(this@ChangeHostActivity, "pref_key_my_phone", "")

                            saveHost()
                        }
                    }

                    // Errors are already reported by the doOnError handler, so nothing more
                    // happens here.
                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        }
    }

    private fun saveHost() {
        // Cleared first so no cookie from the previous host stays stored.
        OwnerSettings.setCookie(DordetroOwnerApp.gContext, "")

        val et = findViewById<EditText>(R.id.et_host)
        // Trims leading and trailing characters at or below space, so "  host\n" becomes "host".
        // The text is not checked any further.
        val host = et.text.toString().trim { it <= ' ' }
        OwnerSettings.setHost(DordetroOwnerApp.gContext, host)
        ApiClient.baseUrl = host
        // Recreated after baseUrl changes so the app-wide client is built while the new value is
        // set.
        DordetroOwnerApp.instance.apiClient = ApiClient.create()

        setSaved(true)
        overridePendingTransition(0, 0)
        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so the app starts again
        // from IntroActivity.
        startActivity(Intent(this, IntroActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /**
     * Reuses convertView when one is given and keeps the row's TextView in the view tag, so
     * findViewById runs only when a row is first inflated.
     */
    class HostListAdapter(context: Context, private val layoutRes: Int, objects: ArrayList<String>) : ArrayAdapter<String>(context, layoutRes, objects) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(layoutRes, null)
                holder = ViewHolder()
                holder.textView = view?.findViewById<TextView>(R.id.tv_host)
                view!!.tag = holder
            } else {
                holder = view!!.tag as ViewHolder
            }

            with(holder) {
                textView?.text = getItem(position)
            }

            return view
        }
    }

    /**
     * Per-row cache that HostListAdapter stores in each row's tag.
     */
    class ViewHolder {
        var textView: TextView? = null
    }
}
