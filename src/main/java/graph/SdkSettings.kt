package graph

import android.content.Context

/** The app id and application context, set once when the app starts the SDK. */
object SdkSettings {
    private var appId: String? = null
    lateinit var applicationContext: Context
        private set

    fun initialize(context: Context, appId: String) {
        applicationContext = context.applicationContext
        this.appId = appId
    }

    fun getAppId(): String? = appId
}
