package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ConfigErrorReq
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_importer.data.BasePreparatorClientConfig
import cz.jalmevel.et_importer.experimental.ClientCreator
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import pl.gumyns.retrofit_progress.ProgressListener
import pl.gumyns.retrofit_progress.ProgressResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url
import java.util.Date

/**
 * The content feed service: import gives the parsed feed as LiveData, importSync suspends for it.
 */
interface CityguideService {
    @GET
    fun import(@Url url: String): LiveData<ApiResponse<CityguidePreparatorResponse>>

    @GET
    suspend fun importSync(@Url url: String): CityguidePreparatorResponse

    /** An old-style defect report (DefectsFragment): its photo and fields as parts; the answer is the defect as a feed. */
    @Multipart
    @POST
    fun sendDefect(@Url url: String, @Part photo: MultipartBody.Part, @Part("clientId") clientId: RequestBody,
                   @Part("title") title: RequestBody, @Part("email") email: RequestBody?, @Part("text") text: RequestBody,
                   @Part("lat") lat: RequestBody, @Part("lng") lng: RequestBody, @Part("address") address: RequestBody,
                   @Part("time") time: RequestBody, @Part("category") category: RequestBody,
                   @Part("instanceId") instanceId: RequestBody): LiveData<ApiResponse<CityguidePreparatorResponse>>

    /** A new event (EventFragment): its photos and fields as parts; a null field is left out. */
    @Multipart
    @POST
    fun sendEvent(@Url url: String, @Part attachments: List<MultipartBody.Part>, @Part("title") title: RequestBody,
                  @Part("category") category: RequestBody, @Part("place") place: RequestBody?,
                  @Part("placeNote") placeNote: RequestBody?, @Part("desc") desc: RequestBody, @Part("url") eventUrl: RequestBody?,
                  @Part("dateFrom") dateFrom: RequestBody, @Part("dateTo") dateTo: RequestBody, @Part("email") email: RequestBody,
                  @Part("phone") phone: RequestBody?, @Part("lat") lat: RequestBody,
                  @Part("lng") lng: RequestBody): LiveData<ApiResponse<ResponseBody>>
    /** The next departures (at most [count]) and alerts of a stop, as BUSSTOP_DEPART and BUSSTOP_ALERT attributes. */
    @GET
    fun getBusDeparts(@Url url: String, @Query("stop") stopId: String, @Query("count") count: String): LiveData<ApiResponse<CityguidePreparatorResponse>>
}

/** Reports a remote config that could not be parsed (ConfigWorker). */
interface ConfigService {
    @POST("config/error")
    fun configError(@Body req: ConfigErrorReq): Call<ResponseBody>
}

/** The editor's items of a map layer (closures, custom layers), from a full URL. */
interface EditorService {
    @GET
    fun getClosureItems(@Url url: String): LiveData<ApiResponse<EditorItemResponse>>
}

/** The daily weather forecast for a position (WeatherLoadResource): metric, five days, in Czech. */
interface WeatherService {
    @GET("weather/forecast/daily")
    fun weather(
        @Query("units") units: String = "metric",
        @Query("cnt") count: Int = 5,
        @Query("lang") lang: String = "cz",
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("appid") appId: String
    ): LiveData<ApiResponse<WeatherResponse>>
}

/**
 * The importer's client configuration, pointed at the app's server (R.string.server_base_url); with a
 * progress listener the feed body reports its download progress to it.
 */
class CityguideClientConfig(private val progressListener: ProgressListener? = null) : BasePreparatorClientConfig() {
    override val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            if (progressListener != null) addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                response.newBuilder().body(ProgressResponseBody(response.body!!, progressListener)).build()
            }
        }.build()
    }

    override fun interceptRetrofit(builder: Retrofit.Builder) {
        builder.baseUrl(appContext.getString(R.string.server_base_url))
    }
}

object CityguideClient {
    // Callers read it both as instance and as getInstance(): the property's JVM getter is renamed so
    // that both can be declared.
    @get:JvmName("instanceService")
    val instance: CityguideService by lazy { ClientCreator.create<CityguideService>(CityguideClientConfig()) }

    fun getInstance() = instance

    /** A service whose downloads report to progressListener. */
    fun instance(progressListener: ProgressListener?): CityguideService =
        if (progressListener == null) instance
        else ClientCreator.create(CityguideClientConfig(progressListener))

    /** The JSON services of the app's server (R.string.server_base_url); dates in RFC 3339. */
    private inline fun <reified T> jsonService(client: OkHttpClient? = null): T = Retrofit.Builder()
        .baseUrl(appContext.getString(R.string.server_base_url))
        .apply { client?.let { client(it) } }
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder()
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe()).add(KotlinJsonAdapterFactory()).build()))
        .addCallAdapterFactory(LiveDataCallAdapterFactory())
        .build()
        .create(T::class.java)

    val configInstance: ConfigService by lazy { jsonService<ConfigService>() }

    val editorInstance: EditorService by lazy { jsonService<EditorService>() }

    val weatherInstance: WeatherService by lazy { jsonService<WeatherService>() }

    val testInstance: TestService by lazy { jsonService<TestService>() }

    val feelingsInstance: FeelingsService by lazy { jsonService<FeelingsService>() }
    val survey2Instance: Survey2Service by lazy { jsonService<Survey2Service>() }

    val mplaInstance: MplaService by lazy { jsonService<MplaService>() }

    val niaInstance: NiaService by lazy { jsonService<NiaService>() }

    /** The e-shop with the NIA login: its calls carry the e-shop's token (EshopInterceptor). */
    val eshopInstance: EshopService by lazy { jsonService<EshopService>(OkHttpClient.Builder().addInterceptor(EshopInterceptor()).build()) }

    /** The e-shop without the NIA login: the token call of the login itself. */
    val eshopWithoutOnterceptorInstance: EshopService by lazy { jsonService<EshopService>() }

    /** The payments that need no NIA login: the same client as the login's token call. */
    val eshopWithoutNia: EshopService get() = eshopWithoutOnterceptorInstance

    val ticketInstance: TicketService by lazy { jsonService<TicketService>() }

    val ticketProfiInstance: TicketProfiService by lazy { jsonService<TicketProfiService>() }

    // ---- the marketplace and the ratings: their calls carry the signed-in user (Firebase Auth), its ID
    // token and e-mail
    private val userClient: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor { chain ->
            val user = FirebaseAuth.getInstance().currentUser
            val token = user?.getIdToken(false)?.let { Tasks.await(it).token }
            chain.proceed(chain.request().newBuilder().apply {
                if (token != null) header("Authorization", "Bearer $token")
                user?.email?.let { header("X-User-Email", it) }
            }.build())
        }.build()
    }

    val mpInstance: MpService by lazy { jsonService<MpService>(userClient) }

    val ratingInstance: RatingService by lazy { jsonService<RatingService>(userClient) }

    val loginTicketInstance: TicketProfiService by lazy { jsonService<TicketProfiService>() }

    /** Push notifications: the calls name this device by the token the server has registered (InstanceId). */
    val notificationInstance: NotificationService by lazy {
        jsonService<NotificationService>(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().apply {
                CityguidePrefs.syncInstanceIdToken?.let { header("InstanceId", it) }
            }.build())
        }.build())
    }

    val smsRegistrationInstance: SMSRegistrationService by lazy { jsonService<SMSRegistrationService>() }
}
