package api

import app.data.HijriDaysResponse
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The app's REST API, one Retrofit interface served at AppApplication.baseUrl (see
 * AppApplication.restService). Every call is at `masaajid/mobileapi/masaajid/<name>`; request
 * bodies are JSON objects. Calls made from coroutines are suspend functions, the others return
 * an RxJava2 Observable.
 */
interface ApiClient {

    /** `version_details`: a JSON string of AppVersion (VersionCheckService). */
    @get:GET(PATH + "version_details")
    val versionDetails: Observable<JsonObject>

    /** Masjid records changed since `date` (MainActivity). */
    @POST(PATH + "get_updated_masaajid")
    suspend fun getUpdatedMasaajid(@Body body: JsonObject): JsonObject

    /** The filter search; with only `date`, the records changed since then (UserGuideActivity). */
    @POST(PATH + "fetch_masjids")
    fun fetchMasjids(@Body body: JsonObject?): Observable<JsonObject>

    @POST(PATH + "fetch_filtered_masjids")
    fun fetchFilteredMasjids(@Body body: JsonObject?): Observable<JsonObject>

    @POST(PATH + "get_filtered_masaajid")
    fun getFilteredMasaajid(@Body body: JsonObject?): Observable<JsonObject>

    /**
     * A separate endpoint from get_filtered_masaajid; only the path tells them apart.
     */
    @POST(PATH + "get_filtered_masaajid_v2")
    fun getFilteredMasaajidV2(@Body body: JsonObject?): Observable<JsonObject>

    /** Masjids of one zone: `area_id`, `latitude`, `longitude`. */
    @POST(PATH + "search_masjids")
    fun searchMasjids(@Body body: JsonObject?): Observable<JsonObject>

    @POST(PATH + "search_by_khatheeb_name")
    fun searchByKhatheebName(@Body body: JsonObject?): Observable<JsonObject>

    /** One masjid: `masaajid_id`, `latitude`, `longitude`. */
    @POST(PATH + "get_masjid_details")
    fun getMasjidDetails(@Body body: JsonObject?): Observable<JsonObject>

    /** `governorate`: governorates with their zones and counts. */
    @GET(PATH + "get_areas")
    fun getAreas(): Observable<JsonObject>

    /**
     * An Observable sends nothing until subscribed, and each subscription sends the request again.
     */
    @GET(PATH + "get_governorates")
    fun getGovernorates(): Observable<JsonObject>

    @POST(PATH + "report_abuse")
    fun reportAbuse(@Body body: JsonObject?): Observable<JsonObject>

    /** The whole answer is a DarsFilter. */
    @GET(PATH + "get_dars_filter")
    fun getDarsFilter(): Observable<JsonObject>

    /** `result`: the lessons matching the filter. */
    @POST(PATH + "get_duroos")
    fun getDurs(@Body body: JsonObject?): Observable<JsonObject>

    /** Eid musallas near `latitude`/`longitude`, in `zone_id`. */
    @POST(PATH + "fetch_eid_musallas")
    fun fetchMasajids(@Body body: JsonObject?): Observable<JsonObject>

    @GET(PATH + "get_filter_options")
    fun getFilterOptions(): Observable<JsonObject>

    /** `result`: special prayers. */
    @GET(PATH + "special_prayers")
    suspend fun specialPrayers(): JsonObject

    /** `arabic_dates`: one Hijri date per day from today. */
    @GET(PATH + "get_hijri_days")
    suspend fun getHijriDays(): HijriDaysResponse

    /**
     * A suspend call returns the body and throws on a non-2xx response or a network failure.
     */
    @GET(PATH + "get_poster")
    suspend fun getPoster(): JsonObject

    /** `markas_ramdan`: the Ramadan markaz years. */
    @GET(PATH + "get_markaz_list")
    suspend fun getMarkazList(): JsonObject

    /** `markas_ramdan_details`: the days of one markaz year (`markas_ramdan_id`, `search`). */
    @POST(PATH + "get_markaz_details")
    suspend fun getMarkazDetails(@Body body: JsonObject): JsonObject

    /** The home data: nearest masjids first, markaz status, home icon (`latitude`, `longitude`). */
    @POST(PATH + "get_masaajid_list")
    suspend fun getMasaajid(@Body body: JsonObject): JsonObject

    companion object {
        /**
         * The path has no leading slash, so Retrofit resolves it under the base URL's path. The
         * base URL has to end in "/".
         */
        const val PATH = "masaajid/mobileapi/masaajid/"
    }
}
