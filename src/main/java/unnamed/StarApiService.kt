/*
 * Declares the Retrofit endpoints, relative to the client's base URL, for fetching node, server,
 * product, location and ad data, plus a form-encoded price report and a raw log upload.
 */
package unnamed

import com.star.link.sl.starlinkv.data.AdBean
import com.star.link.sl.starlinkv.data.EventBean
import com.star.link.sl.starlinkv.data.LocalBean
import com.star.link.sl.starlinkv.data.NodeBean
import com.star.link.sl.starlinkv.data.PriceBean
import com.star.link.sl.starlinkv.data.ProductBean
import com.star.link.sl.starlinkv.data.ServerBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each method is a suspend function, so a non-2xx reply throws HttpException and a network failure
 * throws IOException; callers must catch around every call. The nullable return types let an empty
 * successful body come back as null.
 */
interface StarApiService {

    /**
     * Values go into the query string in parameter order and are URL-encoded, for example
     * node?localCountry=US&deviceId=d1&appId=7. The price call instead sends form fields in the
     * request body, and the log call posts the given RequestBody as it is.
     */
    @GET("node")
    suspend fun getNode(
        @Query("localCountry") localCountry: String,
        @Query("deviceId") deviceId: String,
        @Query("appId") appId: String
    ): NodeBean?

    @GET("server")
    suspend fun getServer(
        @Query("country") country: String,
        @Query("appId") appId: String,
        @Query("localCountry") localCountry: String,
        @Query("deviceId") deviceId: String,
        @Query("nodeId") nodeId: String,
        @Query("protocol") protocol: Int
    ): ServerBean?

    @GET("product")
    suspend fun getProduct(
        @Query("localCountry") localCountry: String,
        @Query("deviceId") deviceId: String,
        @Query("appId") appId: String,
        @Query("country") country: String
    ): ProductBean?

    @GET("location")
    suspend fun getLocation(
        @Query("country") country: String,
        @Query("deviceId") deviceId: String,
        @Query("ip") ip: String
    ): LocalBean?

    @GET("ad")
    suspend fun getAd(
        @Query("referrer") referrer: String,
        @Query("appId") appId: String,
        @Query("deviceId") deviceId: String,
        @Query("country") country: String,
        @Query("type") type: Int
    ): AdBean?

    @FormUrlEncoded
    @POST("price")
    suspend fun getPrice(
        @Field("currency") currency: String,
        @Field("ip") ip: String,
        @Field("appId") appId: String,
        @Field("deviceId") deviceId: String,
        @Field("app") app: String,
        @Field("adUnitId") adUnitId: String,
        @Field("version") version: String,
        @Field("channel") channel: String,
        @Field("model") model: String,
        @Field("country") country: String,
        @Field("adFormat") adFormat: String,
        @Field("valueMicros") valueMicros: String,
        @Field("brand") brand: String,
        @Field("precision") precision: String,
        @Field("device") device: String
    ): PriceBean?

    @POST("log")
    suspend fun uploadLog(@Body body: RequestBody): EventBean?
}
