/*
 * Builds the About screen. It sets the title and back button, wires each row to open a bundled
 * HTML page in WebViewActivity or another screen, shows the app version, and hides rows that are
 * not used. Each page path is a folder, chosen by comparing fixed app-name strings, plus a file
 * name, chosen by the device language. Every navigation is followed at once by
 * overridePendingTransition, because Android applies that animation only to the startActivity or
 * finish call just before it.
 */
package com.mm.android.direct.gdmssphone.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity
import com.mm.android.direct.more.WebViewActivity
import com.mm.android.direct.technaxxphoneplus.R

import java.util.Locale

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textResource

class UniAboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setup looks up every view in this layout, so it must run after setContentView.
        setContentView(R.layout.about)
        setup()
    }

    private fun setup(){
        findViewById<TextView>(R.id.title_center).textResource = R.string.help_title_about
        findViewById<ImageView>(R.id.title_left_image).run {
            onClick {
                finish()
                // The back animations are the reverse pair of the ones used when a page is opened.
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back)
            }
            backgroundResource = R.drawable.title_btn_back
        }

        //阅读帮助文档
        findViewById<RelativeLayout>(R.id.impressum).onClick {
            // Anko passes "URL" and "title_center" as intent extras. Only the language code "de"
            // picks html-de, and any other language falls back to html-en; for example, a French
            // locale opens html-en/help_impressum.html.
            startActivity<WebViewActivity>("URL" to ((if (Locale.getDefault().language.equals("de")) {
                "file:///android_asset/help/html-de/"
            } else {
                "file:///android_asset/help/html-en/"
            }) + "help_impressum.html") , "title_center" to R.string.about_impressum)
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }

        findViewById<RelativeLayout>(R.id.declare).onClick {
                // The folder follows the same rule as the impressum row, with help_declare.html
                // appended.
                startActivity<WebViewActivity>("URL" to ((if (Locale.getDefault().language.equals("de")) {
                    "file:///android_asset/help/html-de/"
                } else {
                    "file:///android_asset/help/html-en/"
                }) + "help_declare.html") , "title_center" to R.string.help_declare)
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }
        findViewById<RelativeLayout>(R.id.user_experience).run {
            // GONE removes the row from the layout, so its click handler cannot be reached while
            // it stays hidden.
            visibility = View.GONE
            onClick {
                startActivity<UniUserExperienceActivity>()
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
            }
        }

        // the app names below are compared with this build's app name, "EasyViewerPlus"
        findViewById<RelativeLayout>(R.id.user_protect_guide).onClick {
                // The second comparison tests a string against itself, so it is always true and
                // the folder is declare_easyview. A "zh" locale gets the _CN file, for example
                // declare_easyview/Data_Protection_Guideline_CN.html.
                startActivity<WebViewActivity>("URL" to ((if ("EasyViewerLite" == "EasyViewerPlus"
                            || "EasyViewerPlus" == "EasyViewerPlus") {
                        "file:///android_asset/declare_easyview/"
                    } else {
                        "file:///android_asset/declare/"
                    }) + if (Locale.getDefault().language.equals("zh")) {
                        "Data_Protection_Guideline_CN.html"
                    } else {
                        "Data_Protection_Guideline.html"
                    }) , "title_center" to R.string.user_protect_guide)
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }

        //获取软件版本
        val version = findViewById<TextView>(R.id.version)
        val info = packageManager.getPackageInfo(packageName, 0)
        val versionLabel = getString(R.string.help_version_code)
        val prefs = getSharedPreferences("dss_config", Context.MODE_PRIVATE)
        // The flag comes from the private "dss_config" preferences and defaults to false when the
        // key is absent. It only adds a "V" between the label and versionName; for example, with
        // versionName "2.0" it shows label + "V2.0" instead of label + "2.0".
        val openLog = prefs.getBoolean("openLog", false)
        version.text =  if(openLog){
            versionLabel + "V" + info.versionName
        }else{
            versionLabel +  info.versionName
        }

        findViewById<ImageView>(R.id.log_enter).run {
            // The when subject is a fixed string, so the branch that matches it always supplies
            // the icon and the else branch is not reached.
            backgroundResource = when ("EasyViewerPlus") {
                "Pad" -> R.drawable.about_icon_base_plus
                "Lite" -> R.drawable.about_icon_base_lite
                "Plus" -> R.drawable.about_icon_base_plus
                "EasyViewerLite" -> R.drawable.about_icon_oversea_lite
                "EasyViewerPlus" -> R.drawable.about_icon_oversea_plus
                else -> R.drawable.about_icon_base_plus
            }
            onClick {

            }
        }

        findViewById<RelativeLayout>(R.id.new_fun_introduction).run {
            visibility = View.GONE
        }

        //隐私政策
        findViewById<RelativeLayout>(R.id.privacy_policy).onClick {
            // The first branch's condition holds through its self-comparison, so the "Lite" test
            // is never evaluated and declare_easyview is used. The language then picks the _CN
            // file or the default file.
            startActivity<WebViewActivity>("URL" to ((if ("EasyViewerLite" == "EasyViewerPlus"
                        || "EasyViewerPlus" == "EasyViewerPlus") {
                    "file:///android_asset/declare_easyview/"
                } else if ("Lite" == "EasyViewerPlus") {
                    "file:///android_asset/declare_lite/"
                } else {
                    "file:///android_asset/declare/"
                }) + if (Locale.getDefault().language.equals("zh")) {
                    "DMSS_Privacy_Policy_CN.html"
                } else {
                    "DMSS_Privacy_Policy.html"
                }) , "title_center" to R.string.private_policy)
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }

        //用户使用协议
        if ("Lite" == "EasyViewerPlus"
                || "EasyViewerLite" == "EasyViewerPlus"
                || "EasyViewerPlus" == "EasyViewerPlus") {
            findViewById<RelativeLayout>(R.id.registration_agreement).run {
                visibility = View.GONE
            }
            findViewById<View>(R.id.registration_agreement_line).run {
                visibility = View.GONE
            }
        }
        findViewById<RelativeLayout>(R.id.registration_agreement).onClick {
            // The click handler is attached even though the row was hidden above. It builds its
            // path the same way as the privacy policy row.
            startActivity<WebViewActivity>("URL" to ((if ("EasyViewerLite" == "EasyViewerPlus"
                        || "EasyViewerPlus" == "EasyViewerPlus") {
                    "file:///android_asset/declare_easyview/"
                } else {
                    "file:///android_asset/declare/"
                }) + if (Locale.getDefault().language.equals("zh")) {
                    "DMSS_Registration_Agreement_CN.html"
                } else {
                    "DMSS_Registration_Agreement.html"
                }) , "title_center" to R.string.register_policy)
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }
    }
}
