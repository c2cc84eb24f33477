/*
 * Shows the main layout and, when a view wired to onClick is tapped, starts the SsomManager flow
 * with the app key against version 4.
 */
package kr.co.az1

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import kr.co.brivonix.SsomManager

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    fun onClick(v: View) {
        SsomManager(this, getString(R.string.app_key)).init(4)
    }
}
