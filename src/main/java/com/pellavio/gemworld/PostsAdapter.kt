/*
 * Shows Post records from a Firebase Realtime Database query in a RecyclerView.
 * FirebaseRecyclerAdapter follows the query given in options and calls onCreateViewHolder to
 * inflate a posted_product row. It then calls onBindViewHolder, which passes the Post to
 * PostViewHolder.bind to fill the row's image, text fields and button.
 */
package com.pellavio.gemworld

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso

class PostsAdapter(options: FirebaseRecyclerOptions<Post>) :
    FirebaseRecyclerAdapter<Post, PostsAdapter.PostViewHolder>(options) {

    class PostViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looks up every child view again on each call, so a recycled holder repeats these
         * findViewById lookups on each rebind.
         */
        internal fun bind(post: Post) {
            val ivPost: ImageView = itemView.findViewById(R.id.ivPost)
            val tvTitle: MaterialTextView = itemView.findViewById(R.id.tvTitle)
            val tvWeight: MaterialTextView = itemView.findViewById(R.id.tvWeight)
            val tvCost: MaterialTextView = itemView.findViewById(R.id.tvCost)
            val tvConame: MaterialTextView = itemView.findViewById(R.id.tvConame)
            val tvEmail: MaterialTextView = itemView.findViewById(R.id.tvEmail)
            val tvPhone: MaterialTextView = itemView.findViewById(R.id.tvPhone)
            val tvDescription: MaterialTextView = itemView.findViewById(R.id.tvDescription)
            val btnMore: MaterialButton = itemView.findViewById(R.id.btnMore)
            // Picasso loads the image asynchronously; a newer load into the same reused ImageView
            // takes the place of an older one.
            Picasso.get().load(post.image).into(ivPost)
            tvTitle.text = post.title
            // "$." is literal text here, so a cost of 12 shows as "Cost Per Gram: $.12".
            tvCost.text = "Cost Per Gram: $." + post.cost
            tvWeight.text = "Weight: " + post.weight + " g"
            tvConame.text = "Company: " + post.coname
            tvEmail.text = "Email: " + post.email
            tvPhone.text = "Phone Number: " + post.phone
            // The timestamp is appended as is, on its own line, with no date formatting.
            tvDescription.text = post.description + "\n" + "Posted on :" + post.timestamp
            // A new listener goes on each bind, replacing the one from the row's earlier use.
            btnMore.setOnClickListener {
                Toast.makeText(itemView.context, "Details", Toast.LENGTH_SHORT).show()
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout params apply.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.posted_product, parent, false)
        return PostViewHolder(view)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int, model: Post) {
        holder.bind(model)
    }
}
