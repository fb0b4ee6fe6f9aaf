/*
 * Builds the Anko alert-dialog pieces for entering a publication URL and routes the parse outcome.
 * UrlInputDialog fills a shared Ref.ObjectRef with the EditText it creates. ParseResultHandler and
 * UrlErrorHandler read that same holder to flag bad input, so the dialog must be built before
 * either handler runs. A parse without an error closes the dialog and goes through addPublication
 * to the onAddPublication callback.
 */
package app.books

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView
import org.jetbrains.anko.design.textInputLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.padding
import org.jetbrains.anko.verticalLayout
import parser.ParseData

/**
 * Helpers to display and add publications from url.
 */
object PublicationUrlHelper {
    /**
     * Takes each publication parsed from an entered URL; the screen that shows the dialog sets it.
     * Until then a parsed publication is dropped.
     */
    var onAddPublication: (ParseData) -> Unit = {}

    /**
     * Calls whatever callback is current at call time, so a later reassignment of onAddPublication
     * takes effect here at once.
     */
    fun addPublication(parseData: ParseData) = onAddPublication(parseData)

    object AddAnywayDialog : (AlertBuilder<AlertDialog>) -> Unit {
        override fun invoke(alert: AlertBuilder<AlertDialog>): Unit = alert.buildAddAnywayDialog()

        private fun AlertBuilder<AlertDialog>.buildAddAnywayDialog() {
            positiveButton("Add anyway") {
            }

            negativeButton("Cancel") {
            }
        }
    }
    class UrlInputDialog(
       private val editText : Ref.ObjectRef<EditText>
    ) : (AlertBuilder<AlertDialog>) -> Unit {
        override fun invoke(alert: AlertBuilder<AlertDialog>) {
            return alert.buildDialog()
        }
        private fun AlertBuilder<AlertDialog>.buildDialog() {
            customView {
                verticalLayout {
                    textInputLayout {
                        padding = dip(10)
                        // Stores the created field in the shared holder; both handlers dereference
                        // it with !!, so they throw if this has not run yet.
                        this@UrlInputDialog.editText.element = editText {
                            hint="URL"
                            contentDescription="Enter A URL"
                        }
                    }
                }
            }

            positiveButton("Add") {
            }

            negativeButton("Cancel") {
            }
        }
    }
    class ParseResultHandler(
        private val dialog : AlertDialog,
        private val helper : PublicationUrlHelper,
        private val editText : Ref.ObjectRef<EditText>) : (ParseData) -> Unit {
        override fun invoke(parseData: ParseData) {
            return parseData.onParseResult()
        }

        private fun ParseData.onParseResult() {
            // A null error() counts as success: the dialog is dismissed first, then the data goes
            // on to the callback.
            if(this.error()==null){
                dialog.dismiss()
                helper.addPublication(this)
            }else{
                // Leaves the dialog open and marks the field so the user can correct the URL and
                // submit again.
                editText.element!!.error = "Please Enter A Valid Publication URL."
                editText.element!!.requestFocus()
            }
        }
    }
    class UrlErrorHandler(
        private val editText : Ref.ObjectRef<EditText>) : (Exception) -> Unit{
        override fun invoke(exception: Exception) {
            return exception.onParseError()
        }

        private fun Exception.onParseError() {
            editText.element!!.error = "Please Enter A Valid Publication URL."
            editText.element!!.requestFocus()
        }
    }

}
