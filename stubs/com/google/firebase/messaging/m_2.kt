// Stand-in for a minified outside event class: case 5 is the player's rendered-first-frame event.
package com.google.firebase.messaging

class m_2(val caseIndex: Int)
