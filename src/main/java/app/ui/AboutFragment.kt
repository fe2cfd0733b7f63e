/*
 * Shows the static About layout under the title "About" and wires its back arrow to the host
 * activity's back action once the view exists.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ems.masaajidalkuwait.R

class AboutFragment : BaseFragment2() {
    override val title: String
        get() = "About"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is attached here rather than in onCreateView because requireView only
        // returns a view after onCreateView has returned the inflated layout.
        requireView().findViewById<ImageView>(R.id.backButton)
            .setOnClickListener(View.OnClickListener { view1: View? ->
                this.onBackClick(
                    view1
                )
            })
    }

    private fun onBackClick(view: View?) {
        this.activity!!.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
