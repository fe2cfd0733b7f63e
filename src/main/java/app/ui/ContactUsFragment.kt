/*
 * Shows a contact screen whose buttons hand off to other apps: going back, composing an email,
 * opening a WhatsApp chat, or opening a website. onViewCreated wires each button to an intent, and
 * openWhatsApp turns a number into a chat link before launching it. Each launch sits in a
 * try/catch that only prints the stack trace, so on a device with no app able to handle an intent
 * the screen simply stays as it is.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class ContactUsFragment : BaseFragment2() {

    private val tag = "ContctUsFragment"
    private val requestCode = 2634
    private val resultCode = 2634
    override val title: String = "Contact Us"

    /**
     * Inflates the layout without attaching it; the fragment manager adds the returned view to
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contct_us_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            requireActivity().onBackPressed()
        }

        requireView().findViewById<ImageView>(ViewIds.emailButton).setOnClickListener {
            try{
                val intentemail = Intent(Intent.ACTION_SENDTO) // it's not ACTION_SEND
                // With ACTION_SENDTO, the mailto: scheme set as data is what limits matching apps
                // to email clients.
                intentemail.data = Uri.parse("mailto:contact@mail.example")
                startActivity(intentemail)
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }

        requireView().findViewById<ImageView>(ViewIds.whatsappButton).setOnClickListener {

            try {
                val phoneNumberWithCountryCode = "15550100100"
                openWhatsApp(phoneNumberWithCountryCode)
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }

        requireView().findViewById<ImageView>(ViewIds.websiteButton).setOnClickListener {

            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://info.example")))
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }
    }

    /**
     * Removes a leading "00" and then a leading "+", so "+123", "00123" and "00+123" all become
     * "123"; this replaceFirst overload matches literal text. The digits go into a send link with
     * a fixed prefilled message, opened with ACTION_VIEW. There is no try/catch here, so a missing
     * handler surfaces to the caller.
     */
    fun openWhatsApp(phoneNumber: String) {

        var phoneNumber = phoneNumber

        // Strip an international prefix; WhatsApp expects digits only
        phoneNumber =
            if (phoneNumber.startsWith("00")) phoneNumber.replaceFirst("00", "") else phoneNumber
        phoneNumber =
            if (phoneNumber.startsWith("+")) phoneNumber.replaceFirst("+", "") else phoneNumber

        val url =
            "https://api.whatsapp.com/send?phone=$phoneNumber&text= إستفسار من تطبيق مساجد الكويت "
        val sendIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(sendIntent)


    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
