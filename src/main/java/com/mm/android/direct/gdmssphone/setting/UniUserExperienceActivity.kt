/*
 * Shows a screen made of the title bar alone, titled with the user-experience string, whose left
 * image acts as a back button.
 */
package com.mm.android.direct.gdmssphone.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity
import com.mm.android.direct.technaxxphoneplus.R

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textResource

class UniUserExperienceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.title_bar)
        findViewById<TextView>(R.id.title_center).textResource = R.string.user_experience
        findViewById<ImageView>(R.id.title_left_image).run {
            // Inside run the image is the receiver, yet finish and overridePendingTransition
            // resolve to the activity; the transition is set right after finish so the closing
            // screen slides back.
            onClick {
                finish()
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back)
            }
            backgroundResource = R.drawable.title_btn_back
        }
    }
}
