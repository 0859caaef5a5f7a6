package auth

import okhttp3.Credentials

/**
 * The Basic Authorization header value sent with content and media requests. The credentials are
 * the ones PicassoProvider answers image challenges with.
 */
object BasicAuth {

    @JvmStatic
    fun getBasicHeader(): String = Credentials.basic("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")

    @JvmStatic
    fun basicHeader(): String = getBasicHeader()
}
