package kr.co.az1

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun content(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    @Test
    fun launchShowsLabelledButtonWiredToOnClick() {
        val button = content(activity) as Button
        assertEquals("Open", button.text)
        assertTrue(button.hasOnClickListeners())
    }
}
