/*
 * An interceptor reads chain.request() and may hand it, possibly altered, to proceed to get an
 * InflateResult.
 */
package inflater

interface Interceptor2 {
    fun intercept(chain: Chain): InflateResult

    interface Chain {
        fun request(): InflateRequest
        fun proceed(request: InflateRequest): InflateResult
    }
}
