// Stand-in for Anko (not served): only the four helpers this app calls.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

fun View.onClick(handler: (View?) -> Unit) = setOnClickListener(handler)

var View.backgroundResource: Int
    get() = error("write-only")
    set(value) = setBackgroundResource(value)

var TextView.textResource: Int
    get() = error("write-only")
    set(value) = setText(value)

inline fun <reified T : Any> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        // Only Int keeps its type here; any other value goes in as its string, null as a null
        // String, whereas Anko puts Boolean, Long and other supported types as themselves and
        // throws on unsupported ones.
        if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value?.toString())
    }
    startActivity(intent)
}
