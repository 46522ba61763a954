// Stand-in for an outside event class: case 5 is the player's rendered-first-frame event.
package com.google.firebase.messaging

class PlayerEvent(val caseIndex: Int)
