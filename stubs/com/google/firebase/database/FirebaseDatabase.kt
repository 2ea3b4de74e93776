// Stand-in for the Firebase Realtime Database client, whose server can't be had here: the app's
// process keeps the one tree, each node's children in key order, and tells listeners of changes.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.TreeMap

object FirebaseDatabase {
    val reference = DatabaseReference(emptyList())
    private var root: Any? = null
    internal var pushes = 0L
    // Each listener, with what tells it of changes since an older root
    internal val listeners = mutableListOf<Pair<Any, (Any?) -> Unit>>()

    fun getInstance() = this

    internal fun at(path: List<String>, node: Any? = root) = path.fold(node) { n, key -> (n as? Map<*, *>)?.get(key) }

    internal fun listen(listener: Any, tell: (Any?) -> Unit) {
        listeners += listener to tell
        tell(null)
    }

    internal fun update(path: List<String>, values: Map<String, Any>) {
        val old = root
        values.forEach { (key, value) -> root = put(root, path + key, value) }
        listeners.toList().forEach { it.second(old) }
    }

    // Copies the nodes on the path: none changes in place
    @Suppress("UNCHECKED_CAST")
    private fun put(node: Any?, path: List<String>, value: Any): TreeMap<String, Any> =
        TreeMap(node as? Map<String, Any> ?: emptyMap()).apply {
            this[path[0]] = if (path.size == 1) value else put(this[path[0]], path.drop(1), value)
        }
}

open class Query internal constructor(internal val path: List<String>) {
    internal val db get() = FirebaseDatabase

    @Suppress("UNCHECKED_CAST")
    fun addChildEventListener(listener: ChildEventListener) = listener.also {
        db.listen(it) { old ->
            val children = db.at(path) as? TreeMap<String, Any> ?: TreeMap()
            for ((key, value) in children) {
                val was = db.at(path + key, old)
                val snapshot = DataSnapshot(DatabaseReference(path + key))
                if (was == null) it.onChildAdded(snapshot, children.lowerKey(key))
                else if (was != value) it.onChildChanged(snapshot, children.lowerKey(key))
            }
        }
    }

    fun addValueEventListener(listener: ValueEventListener) = listener.also {
        db.listen(it) { old -> if (old == null || db.at(path, old) != db.at(path)) it.onDataChange(DataSnapshot(DatabaseReference(path))) }
    }

    fun removeEventListener(listener: ChildEventListener) {
        db.listeners.removeAll { it.first === listener }
    }

    fun removeEventListener(listener: ValueEventListener) {
        db.listeners.removeAll { it.first === listener }
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path) {
    val key get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(path + pathString.split('/'))

    /**
     * Keys here come from a counter in the process, so each is "-" followed by 19 digits, while
     * Firebase builds push keys from the time and random characters. Both sort in creation order.
     */
    fun push() = child("-%019d".format(++db.pushes)) // unique, sorted in the order made

    fun updateChildren(update: Map<String, Any>): Task<Void?> {
        db.update(path, update)
        return Tasks.forResult(null)
    }
}

class DataSnapshot internal constructor(val ref: DatabaseReference) {
    private val value = ref.db.at(ref.path)
    val key get() = ref.key

    /**
     * Sets the record's declared fields straight from the stored map without converting values,
     * whereas Firebase maps values through setters or public fields and converts number types.
     */
    fun <T> getValue(valueType: Class<T>): T? {
        val children = value as? Map<*, *> ?: return valueType.cast(value)
        return valueType.getDeclaredConstructor().newInstance().also { record ->
            for (field in valueType.declaredFields) if (field.name in children) {
                field.isAccessible = true
                field.set(record, children[field.name])
            }
        }
    }
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)

    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
}

/** Why a listener was cancelled: here, never. */
class DatabaseError private constructor(private val message: String) {
    fun toException() = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
