/*
 * Lists the records stored under PELLAVIO/POSTS in a vertical RecyclerView through PostsAdapter,
 * and its button opens the PostRecord form.
 */
package com.pellavio.gemworld

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.firebase.database.FirebaseDatabase

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Tying the options to this activity's lifecycle makes FirebaseUI start and stop the
        // adapter's listening on start and stop, so no manual startListening call is needed.
        val options = FirebaseRecyclerOptions.Builder<Post>()
            .setQuery(FirebaseDatabase.getInstance().reference.child("PELLAVIO/POSTS"), Post::class.java)
            .setLifecycleOwner(this)
            .build()
        val rvPosts: RecyclerView = findViewById(R.id.rvPosts)
        rvPosts.layoutManager = LinearLayoutManager(this)
        rvPosts.adapter = PostsAdapter(options)
    }

    /** The layout's button: opens the form. */
    fun openPostRecord(view: View) {
        startActivity(Intent(this, PostRecord::class.java))
    }
}
