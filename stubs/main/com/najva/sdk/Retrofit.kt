// The short names that the SDK's code uses for Retrofit's classes, handed on to Retrofit.
package com.najva.sdk

typealias c7<T> = retrofit2.Call<T>
typealias xo = retrofit2.http.GET
typealias t70 = retrofit2.http.POST
typealias k80 = retrofit2.http.Path
typealias iq = retrofit2.http.Header
typealias lq = retrofit2.http.Headers
typealias e6 = retrofit2.http.Body
