/*
 * Offers offset and location request calls; both have empty bodies.
 */
package nordaro.wearAndMobile

object WearMobileCommunication {

    fun requestForOffset() {}

    fun requestForLocation() {}
}
