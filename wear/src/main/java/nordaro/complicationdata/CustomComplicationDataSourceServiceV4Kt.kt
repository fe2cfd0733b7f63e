package nordaro.complicationdata

/**
 * Both keys are suffixed with this class's canonical name, which keeps them apart from other
 * preference keys.
 */
private val complicationListPrefKey =  "complicationListPrefKey" + CustomComplicationDataSourceServiceV4::class.java.canonicalName
private val isComplicationEnablesPrefKey =  "complicationPrefKey" + CustomComplicationDataSourceServiceV4::class.java.canonicalName

fun getComplicationListPrefKey():String{
    return complicationListPrefKey
}
fun isComplicationEnablesPrefKey():String{
    return isComplicationEnablesPrefKey
}
