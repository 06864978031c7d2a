package com.quararen.renovace2.config

import retrofit2.Retrofit

/** An API config: what RenovaceInit builds the Retrofit of the app's services from. */
abstract class BaseConfig {
    abstract fun createRetrofit(): Retrofit
}
