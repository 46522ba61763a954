package appevents

import session.SessionRecord

object SessionManager {
    var currentSession: SessionRecord? = null
    /** What opened the app, e.g. its package name, or null. */
    var sourceApplication: String? = null
}
