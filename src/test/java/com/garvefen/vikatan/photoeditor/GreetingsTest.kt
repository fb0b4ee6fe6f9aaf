/*
 * Starts from the home greeting banner and opens CategoryActivity, whose background drawee must
 * have a controller. From there it opens the Harvest category, and the first card opens
 * EditImageActivity. Text is added through the add-text dialog and must appear on the card.
 * Sharing must then start a chooser whose wrapped intent carries a content URI that decodes to an
 * image.
 */
package com.garvefen.vikatan.photoeditor

import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppRule
import start.Host

/** The home's greeting banner opens the categories; a card of one, with text added, is shared as an image. */
@RunWith(RobolectricTestRunner::class)
class GreetingsTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun readerWritesOnACardAndSharesIt() {
        val main = app.mainScreen()
        Host.awaitText(main, "Send festival greetings")
        Host.tapText(main, "Send festival greetings")
        val categories = Host.follow(main)
        assertEquals(CategoryActivity::class.java, categories.javaClass)
        // A controller on the drawee shows that an image request was set for the background.
        assertNotNull(categories.findViewById<SimpleDraweeView>(R.id.category_bg_image).controller)
        Host.tapText(categories, "Harvest")
        val cards = Host.follow(categories)
        // The first card in the category's list is the one opened for editing.
        Host.find(cards.window.decorView, RecyclerView::class.java)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val editor = Host.follow(cards)
        assertEquals(EditImageActivity::class.java, editor.javaClass)

        Host.tap(editor, "add_text")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The text is typed into the first EditText found in the dialog's view tree.
        Host.find(dialog.window!!.decorView, EditText::class.java)!!.setText("Happy harvest")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.settle(2, editor)
        assertEquals("Happy harvest", editor.findViewById<TextView>(R.id.added_text).text.toString())

        editor.findViewById<android.view.View>(R.id.share_image).performClick()
        Host.settle(4, editor)
        // nextStartedActivity takes the intent that the share button started, which must be a
        // chooser.
        val chooser = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual share intent under EXTRA_INTENT, and the card's URI is in
        // that intent's EXTRA_STREAM.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val card = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.garvefen/images/image.png", card.toString())
        // decodeStream returns null for data that is not an image, so a non-null bitmap shows that
        // real image bytes are behind the URI.
        assertNotNull(BitmapFactory.decodeStream(editor.contentResolver.openInputStream(card)))
    }
}
