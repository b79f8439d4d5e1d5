package com.calnonia.librarysdk.helper

import android.app.AlertDialog
import android.content.Context

/**
 * Both buttons only dismiss the dialog; the caller is never told which one was pressed.
 */
fun Context.inflateDialog(title: String, message: String) {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setPositiveButton("OK"){ dialog,which ->  dialog.dismiss()}
    builder.setNegativeButton("Cancel"){dialog,which -> dialog.dismiss()  }

    /**create the alert dialog object.*/
    val dialog: AlertDialog = builder.create()

    //show the alert dialog on screen.
    dialog.show()
}
