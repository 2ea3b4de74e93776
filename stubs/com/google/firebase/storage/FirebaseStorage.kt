// Stand-in for the Firebase Storage client, whose server can't be had here: uploads are copied
// under their path into a folder on this machine.
package com.google.firebase.storage

import android.net.Uri

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.io.File
import java.io.FileNotFoundException
import java.net.URL

object FirebaseStorage {
    val reference = StorageReference(File(System.getProperty("java.io.tmpdir"), "firebase-storage"))

    fun getInstance() = this
}

class StorageReference internal constructor(private val file: File) {
    /**
     * A file: URI of the local copy, not the real https download link.
     */
    val downloadUrl
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(FileNotFoundException("$file"))

    fun child(pathString: String) = StorageReference(File(file, pathString))

    // Copies a file: URI's bytes on the main thread
    fun putFile(uri: Uri) = UploadTask(Tasks.call {
        file.parentFile!!.mkdirs()
        URL("$uri").openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        UploadTask.TaskSnapshot()
    })
}

class UploadTask internal constructor(private val task: Task<TaskSnapshot>) {
    fun <R> continueWithTask(continuation: Continuation<TaskSnapshot, Task<R>>) = task.continueWithTask(continuation)

    class TaskSnapshot
}
