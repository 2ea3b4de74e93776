package com.pellavio.gemworld

/** A gem record; FirebaseUI builds it with the no-argument constructor. */
class Post {
    /**
     * Every field defaults to null, so a record lacking a field still maps.
     */
    var image: String? = null
    var title: String? = null
    var cost: String? = null
    var weight: String? = null
    var coname: String? = null
    var email: String? = null
    var phone: String? = null
    var description: String? = null
    var timestamp: Long? = null
}
