package settings

/** The settings fetched for each app id. */
object RemoteConfigProvider {
    val fetchedSettings = HashMap<String, AppSettings>()

    fun getSettings(appId: String?): AppSettings? = fetchedSettings[appId]
}

class AppSettings(val sessionTimeoutSeconds: Int)
