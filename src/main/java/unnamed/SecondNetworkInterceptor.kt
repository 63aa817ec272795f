/*
 * Like FirstNetworkInterceptor, forwards each request unchanged and returns its response.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

class SecondNetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
