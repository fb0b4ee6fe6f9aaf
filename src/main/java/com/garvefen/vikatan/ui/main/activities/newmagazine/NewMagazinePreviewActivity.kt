package com.garvefen.vikatan.ui.main.activities.newmagazine

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garvefen.vikatan.ui.main.activities.MagazinePreviewActivity

/**
 * Entry point for opening a magazine issue. It takes the issue's slug, collection id, magazine
 * entity id and name, PDF key and issue date as extras (see [launchPreview]) and hands them to the
 * issue preview screen, passing any result back to whoever started it.
 */
class NewMagazinePreviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preview = Intent(this, MagazinePreviewActivity::class.java)
        intent.extras?.let { preview.putExtras(it) }
        preview.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        startActivity(preview)
        finish()
    }

    companion object {
        /**
         * Opens the issue: slug is the issue's collection slug, magazineId its collection id,
         * magazineThirdId the magazine's entity id, magazineName the magazine's title, pdf_url the
         * issue's PDF key (may be null) and issueDate the issue's date as text.
         */
        fun launchPreview(
            activity: AppCompatActivity,
            slug: String,
            magazineId: Int,
            magazineThirdId: String,
            magazineName: String,
            pdf_url: String?,
            issueDate: String
        ) {
            val intent = Intent(activity, NewMagazinePreviewActivity::class.java)
            intent.putExtra("EXTRA_MAGAZINE_SLUG", slug)
            intent.putExtra("EXTRA_MAGAZINE_ID", magazineId)
            intent.putExtra("EXTRA_ENTITY_ID", magazineThirdId)
            intent.putExtra("EXTRA_ENTITY_TITLE", magazineName)
            intent.putExtra("EXTRA_PDF_SRC_KEY", pdf_url)
            intent.putExtra("EXTRA_ISSUE_DATE", issueDate)
            activity.startActivity(intent)
        }
    }
}
