package org.cyvolor.shikiapp.di

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** The site's address; the system property shikiapp.url points the app at another server. */
val baseUrl: String = System.getProperty("shikiapp.url") ?: "https://shikimori.io/"

/** Makes a relative path ("/system/…") absolute against [baseUrl]; "//host/…" gets the https scheme. */
fun absoluteUrl(path: String?): String? = when {
    path.isNullOrEmpty() -> null
    path.startsWith("//") -> "https:$path"
    path.startsWith("/") -> baseUrl.trimEnd('/') + path
    else -> path
}

@OptIn(ExperimentalSerializationApi::class)
val json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    namingStrategy = JsonNamingStrategy.SnakeCase
}

/** Shared by the API and image downloads; sends the stored token when there is one. */
val client: OkHttpClient = OkHttpClient.Builder()
    .addInterceptor { chain ->
        val token = preferences.token
        val request = chain.request()
        chain.proceed(
            if (token == null) request
            else request.newBuilder().header("Authorization", "Bearer $token").build()
        )
    }
    .build()

val api: Api = Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(client)
    .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
    .build()
    .create(Api::class.java)
