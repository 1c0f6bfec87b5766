// Stand-in for the synthetic view properties that the Kotlin Android Extensions compiler plugin
// (kotlin-android-extensions, gone from current Kotlin) generated for layout
// fragment_incident_details: one property per view id, found in the fragment's view.
package kotlinx.android.synthetic.main.fragment_incident_details

import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldarix.calroadreport.R

val Fragment.swipe_refresh: SwipeRefreshLayout get() = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
val Fragment.details_wv: WebView get() = requireView().findViewById<WebView>(R.id.details_wv)!!
val Fragment.error_layout: ConstraintLayout get() = requireView().findViewById<ConstraintLayout>(R.id.error_layout)!!
val Fragment.error_tv: TextView get() = requireView().findViewById<TextView>(R.id.error_tv)!!
val Fragment.retry_btn: Button get() = requireView().findViewById<Button>(R.id.retry_btn)!!
val Fragment.cancel_btn: Button get() = requireView().findViewById<Button>(R.id.cancel_btn)!!
val Fragment.map_btn: Button get() = requireView().findViewById<Button>(R.id.map_btn)!!
