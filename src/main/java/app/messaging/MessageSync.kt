/*
 * Sends the chosen location's offset to paired wearables through the Play services Wearable API.
 * The offset is the third element of the stored selection, or 0 when no location is selected. It
 * is sent as the text "offset N" on path /my_path.
 */
package app.messaging

import app.debug.getSelectedLocation
import app.debug.getPrefs
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.android.gms.wearable.Wearable

object MessageSync {
    // Sends the selected location's offset to every connected wearable node.
    fun sync() {
        val selectedLocation = getPrefs().getSelectedLocation()
        val offset = selectedLocation?.third ?: 0

        Wearable.getNodeClient(AppApplication.instance).connectedNodes
            .addOnSuccessListener { nodes ->
                for (node in nodes) {
                    Wearable.getMessageClient(AppApplication.instance)
                        .sendMessage(node.getId(), "/my_path", ("offset $offset").toByteArray())
                        .addOnSuccessListener {
                            println("MSGGGGGG MOBILE  addOnSuccessListener $it")
                        }
                }
            }
    }
}
