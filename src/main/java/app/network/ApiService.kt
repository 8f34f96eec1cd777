/*
 * Declares the server's HTTP endpoints for Retrofit, which NetworkClient turns into an
 * implementation whose paths resolve against the formatted serverUrl and whose bodies are read and
 * written by its Gson. Each method only builds a Call, and nothing is sent until the caller
 * executes or enqueues it. Many endpoints share one path and pick an operation through an action
 * query already written into the path, and Retrofit appends the @Query parameters after it. Most
 * reads take a timestamp, and list reads page with a limit and a last_receive_id.
 */
package app.network

import com.norneno.data.dto.address.Address
import app.network.responses.AboutResult
import app.network.responses.AddressResponse
import app.network.responses.AddressesResponse
import app.network.responses.ApiResult
import app.network.responses.AppVersionResponse
import app.network.responses.BonusesResponse
import app.network.responses.BranchResponse
import app.network.responses.ClientInfoResponse
import app.network.responses.ClientResponse
import app.network.responses.CountryRepository
import app.network.responses.FavoriteItemsResponse
import app.network.responses.FavoriteItemsUpdateResponse
import app.network.responses.FeedbackListResponse
import app.network.responses.FeedbackOrdersResponse
import app.network.responses.FeedbackResponse
import app.network.responses.NotificationsResponse
import app.network.responses.OfferResponse
import app.network.responses.OrderHistoryResponse
import app.network.responses.OrderLocationResponse
import app.network.responses.OrderResponse
import app.network.responses.PaymentOrderResponse
import app.network.responses.SaveResponse
import app.network.responses.SettingsResultEvent
import app.network.responses.TimeSyncResponse
import app.network.responses.TranslationResponse
import app.network.responses.UnregisterResponse
import app.network.responses.VacanciesResponse
import com.google.gson.JsonObject

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path; a leading slash
 * would replace that path and drop its segments.
 */
interface ApiService {

    @GET("firm/application/?action=registration")
    fun register(@Query("token") token: String): Call<SaveResponse>

    @GET("firm/application/?action=time_synchronization")
    fun syncTime(@Query("timestamp") timestamp: Long): Call<TimeSyncResponse>

    @GET("firm/application/?action=settings")
    fun getSettings(@Query("timestamp") timestamp: Long): Call<SettingsResultEvent>

    @GET("firm/application/?action=version")
    fun getAppVersion(@Query("current_version_os") currentVersionOs: String, @Query("current_version_app") currentVersionApp: String): Call<AppVersionResponse>

    @GET("firm/application/?action=unregistration")
    fun unregister(): Call<UnregisterResponse>

    /**
     * When a Kotlin caller omits fileId, Kotlin fills in the default before Retrofit sees the
     * call, so the file_id query is always sent.
     */
    @GET("firm/application/?action=translate")
    fun getTranslations(@Query("file_id") fileId: String = "30", @Query("timestamp") timestamp: Long): Call<TranslationResponse>

    @GET("firm/branch/")
    fun getBranches(@Query("timestamp") timestamp: Long, @Query("district_id") districtId: Int): Call<BranchResponse>

    @GET("firm/locations/")
    fun getLocations(@Query("timestamp") timestamp: Long): Call<CountryRepository>

    @GET("firm/about/")
    fun getAbout(@Query("timestamp") timestamp: Long, @Query("district_id") districtId: Int): Call<AboutResult>

    /**
     * Paged read: limit caps the page and last_receive_id is passed through unchanged for each
     * request, so the caller keeps track of it between pages.
     */
    @GET("firm/feedback/")
    fun getFeedback(@Query("limit") limit: Int, @Query("last_receive_id") lastReceiveId: String, @Query("timestamp") timestamp: Long, @Query("type") type: String): Call<FeedbackListResponse>

    @GET("firm/feedback/?action=orders")
    fun getFeedbackOrders(): Call<FeedbackOrdersResponse>

    /**
     * Feedback goes out as a GET here, so text, status and order_id all travel in the URL query
     * string.
     */
    @GET("firm/feedback/?action=new")
    fun sendFeedback(@Query("text") text: String, @Query("status") status: String, @Query("order_id") orderId: String): Call<FeedbackResponse>

    /**
     * Only the file goes into the multipart body; text, status and order_id are still sent as URL
     * query parameters, as in sendFeedback.
     */
    @Multipart
    @POST("firm/feedback/?action=new")
    fun sendFeedbackWithFile(
            @Query("text") text: String,
            @Query("status") status: String,
            @Query("order_id") orderId: String,
            @Part file: MultipartBody.Part
    ): Call<FeedbackResponse>

    /**
     * The Content-Type parameter defaults to application/json for the Gson-encoded JsonObject
     * body, and a caller that passes another value changes the header sent.
     */
    @POST("firm/order/")
    fun sendOrder(@Body data: JsonObject, @Header("Content-Type") header: String = "application/json"): Call<OrderResponse>

    @POST("payment/")
    fun sendWebOrder(@Body data: JsonObject, @Header("Content-Type") header: String = "application/json"): Call<PaymentOrderResponse>

    @POST("client/?action=sign_out")
    fun signOut(): Call<ClientInfoResponse>

    /**
     * updateClient and signIn post a JSON body to the same path and differ only in the response
     * type they decode into.
     */
    @POST("client/")
    fun updateClient(@Body data: JsonObject, @Header("Content-Type") header: String = "application/json"): Call<ClientInfoResponse>

    @POST("client/")
    fun signIn(@Body data: JsonObject, @Header("Content-Type") header: String = "application/json"): Call<ClientResponse>

    @GET("client/?action=info")
    fun getClientInfo(@Query("timestamp") timestamp: Long): Call<ClientInfoResponse>

    @GET("client/favorite_items")
    fun getFavoriteItems(): Call<FavoriteItemsResponse>

    @POST("client/favorite_items/")
    fun updateFavoriteItems(@Body data: JsonObject, @Header("Content-Type") header: String = "application/json"): Call<FavoriteItemsUpdateResponse>

    @GET("client/addresses/")
    fun getAddresses(@Query("timestamp") timestamp: Long, @Query("city_id") cityId: Int): Call<AddressesResponse>

    /**
     * Deletion is a POST with the address id in the query and no body parameter.
     */
    @POST("client/address/?action=delete")
    fun deleteAddress(@Query("address_id") addressId: Int): Call<AddressResponse>

    @GET("client/history_orders/?action=location")
    fun getOrderLocation(@Query("order_id") orderId: String): Call<OrderLocationResponse>

    /**
     * The Content-Type header is fixed here rather than passed in, and the Address is encoded to
     * JSON by the converter's Gson.
     */
    @Headers("Content-Type: application/json")
    @POST("client/address/")
    fun addAddress(@Body address: Address): Call<AddressResponse>

    @GET("client/history_orders/")
    fun getOrderHistory(@Query("limit") limit: Int, @Query("last_receive_id") lastReceiveId: String): Call<OrderHistoryResponse>

    /**
     * Pages with limit and last_receive_id like the other list reads, with a timestamp as well.
     */
    @GET("client/?action=bonuses")
    fun getBonuses(@Query("limit") limit: Int, @Query("last_receive_id") lastReceiveId: String, @Query("timestamp") timestamp: Long): Call<BonusesResponse>

    /**
     * All four special-offer checks decode into OfferResponse; only checkOfferReuse and
     * checkPromoCode send a parameter.
     */
    @GET("firm/special_offers/?action=check_reuse")
    fun checkOfferReuse(@Query("offer_id") offerId: String): Call<OfferResponse>

    @GET("firm/special_offers/?action=check_first_purchase_exist")
    fun checkFirstPurchaseExist(): Call<OfferResponse>

    @GET("firm/special_offers/?action=check_birthday")
    fun checkBirthday(): Call<OfferResponse>

    @GET("firm/special_offers/?action=check_promo_code_count")
    fun checkPromoCode(@Query("promo_code") promoCode: String): Call<OfferResponse>

    /**
     * Takes the same paging values as the other list reads, in a different parameter order, so
     * positional callers must match this order.
     */
    @GET("firm/notifications/")
    fun getNotifications(@Query("timestamp") timestamp: Long, @Query("last_receive_id") lastReceiveId: String, @Query("limit") limit: Int): Call<NotificationsResponse>

    /**
     * Email and message are nullable, and Retrofit leaves a null query parameter out of the URL.
     * The other fields are always sent, empty strings included, and only the file goes in the
     * multipart body.
     */
    @Multipart
    @POST("firm/vacancies/?action=new_candidate")
    fun sendCandidate(
            @Query("vacancy_id") vacancyId: String,
            @Query("name") name: String,
            @Query("phone") phone: String,
            @Query("email") email: String?,
            @Query("message") message: String?,
            @Query("messenger_telegram") messengerTelegram: String,
            @Query("messenger_whatsapp") messengerWhatsapp: String,
            @Query("messenger_viber") messengerViber: String,
            @Query("messenger_facebook") messengerFacebook: String,
            @Query("date_of_birth") dateOfBirth: String,
            @Query("gender") gender: String,
            @Query("education") education: String,
            @Part file: MultipartBody.Part
    ): Call<ApiResult>
    
    @GET("firm/vacancies")
    fun getVacancies(@Query("timestamp") timestamp: Long): Call<VacanciesResponse>
}
