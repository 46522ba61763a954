// Stand-in for the Flutter analytics plug-in, which is not served: it keeps the session timeout
// that a call sets and answers the call's result.
package io.flutter.plugins.firebase.analytics

import channel.ResultHandler

class FlutterFirebaseAnalyticsPlugin {
    var sessionTimeoutMillis: Long? = null

    companion object {
        @JvmStatic
        fun setSessionTimeoutDuration(plugin: FlutterFirebaseAnalyticsPlugin, timeMillis: Long, result: ResultHandler) {
            plugin.sessionTimeoutMillis = timeMillis
            result.success(null)
        }
    }
}
