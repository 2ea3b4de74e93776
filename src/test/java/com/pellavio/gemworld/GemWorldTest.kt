/*
 * Drives the app through its own screens under Robolectric. The list's "Post a gem" button opens
 * the form, the test fills the form's seven fields and clicks "Post", then reads the results back
 * from the list adapter's snapshots. The list field is shared by the helpers: posts reads from it
 * and form starts the form from it. Checks compare against a count taken first and treat the last
 * record as the newest, because pushed keys sort in the order they were made.
 */
package com.pellavio.gemworld

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class GemWorldTest {
    /**
     * JUnit builds a new instance for each test, so every test starts from a freshly launched
     * list.
     */
    private var list = launch()

    @Test
    fun browseShowsEachRecordInARow() {
        post(form(), "Ruby", "Red")
        list = launch()
        val rvPosts = list.findViewById<RecyclerView>(R.id.rvPosts)
        // Scrolling to the end lays out the newest row, so the last "More" button found by click
        // belongs to it.
        rvPosts.scrollToPosition(posts().size - 1)
        click(list, "More")
        assertEquals("Details", getTextOfLatestToast())
        assertTrue(shown(rvPosts).endsWith("Ruby\nWeight: 2 g\nCost Per Gram: $.4\nCompany: Co\nEmail: e@co\n" +
            "Phone Number: 55\nRed\nPosted on :${posts().last().timestamp!!}\nMore\n"))
    }

    @Test
    fun postWritesEveryFieldOnlyWithTitleAndDescription() {
        val form = form()
        val count = posts().size
        // A blank title or a blank description writes nothing, so the count is unchanged after
        // both tries.
        post(form, "", "Green")
        post(form, "Emerald", "")
        assertEquals(count, posts().size)
        post(form, "Emerald", "Green")
        // When no picture has been chosen, the image field is stored as "default".
        assertEquals("Emerald 2 4 Green Co e@co 55 default",
            posts().last().run { "$title $weight $cost $description $coname $email $phone $image" })
        assertEquals("Posted Successfully", getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        assertTrue(form.isFinishing)
    }

    @Test
    fun pictureIsShownUploadedAndLinkedOrItsFailureShown() {
        val form = form()
        val ivImage = form.findViewById<ImageView>(R.id.ivImage)
        val placeholder = ivImage.drawable
        ivImage.performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to 1, pick.intent.action to pick.requestCode)
        val answer = { code: Int, uri: Uri? -> shadowOf(form).receiveResult(pick.intent, code, Intent().setData(uri)) }
        // A cancelled pick keeps the very same placeholder drawable object.
        answer(Activity.RESULT_CANCELED, null)
        assertTrue(placeholder === ivImage.drawable)
        val count = posts().size
        // A file that doesn't exist makes the upload fail, so the toast reports it and no record
        // is added.
        answer(Activity.RESULT_OK, Uri.parse("file:///none"))
        post(form, "Topaz", "Yellow")
        assertEquals("Something went wrong while uploading image", getTextOfLatestToast())
        assertEquals(count, posts().size)

        // The app's own resource serves as the picture, and the relative path needs the module
        // folder as the working directory.
        val picture = File("src/main/res/drawable/placeholder.png").absoluteFile
        answer(Activity.RESULT_OK, Uri.fromFile(picture))
        assertTrue(placeholder !== ivImage.drawable)
        post(form, "Topaz", "Yellow")
        val stored = File(Uri.parse(posts().last().image).path!!)
        assertTrue(stored.path.contains("/PELLAVIO/IMAGES/"))
        assertTrue(picture.readBytes().contentEquals(stored.readBytes()))
    }

    private fun posts() = (list.findViewById<RecyclerView>(R.id.rvPosts).adapter as PostsAdapter).snapshots

    private fun form(): PostRecord {
        click(list, "Post a gem")
        // Robolectric only records started activities, so the form is built from the intent the
        // list sent.
        return Robolectric.buildActivity(PostRecord::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    private fun click(activity: Activity, text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // findViewsWithText matches any text that contains the word, ignoring case, so "Post"
        // would also find "Post a gem". The exact-text filter and last then pick the newest
        // matching button.
        found.last { (it as? Button)?.text == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun post(form: PostRecord, title: String, description: String) {
        val ids = listOf(R.id.etTitle, R.id.etweight, R.id.etcost, R.id.etDescripion, R.id.etconame, R.id.etemail, R.id.etphone)
        ids.zip(listOf(title, "2", "4", description, "Co", "e@co", "55")).forEach { (id, text) -> form.findViewById<EditText>(id).setText(text) }
        click(form, "Post")
    }
}
