/*
 * Subclass of h_2 that is built only when h_2.a.h() is true and the device runs API 29 or newer.
 * At construction it keeps only the socket adapters whose c() check passes. The socket hooks e and
 * h then use the first adapter whose a() accepts the given socket, and do nothing or return null
 * when none does. The trust manager hook prefers the result of ea.b_2.d.a and falls back to the
 * superclass.
 */
package app.ssl

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import app.ssl.h_2
import ea.j_2
import ea.k_2
import ga.c_2
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import t9.b0_2

/**
 * Platform implementation for Android API 29 and newer.
 */
class AndroidPlatform : h_2(){

    companion object{
        private val conscryptAvailable = h_2.a.h() && Build.VERSION.SDK_INT >= 29

        /** Whether this platform is supported on the current runtime.  */
        @JvmStatic
        val isSupported: Boolean
            get() = conscryptAvailable

        /** Build a [AndroidPlatform] if supported on the current runtime.  */
        @JvmStatic
        fun buildIfSupported(): h_2? {
            return if (isSupported) AndroidPlatform() else null
        }
    }

    private val socketAdapters: List<k_2>

    init {
        val possible = t8.j_2.k(
            ea.a_2.a.a() as k_2?,
            j_2(ea.f_2.f.d()) as k_2,
            j_2(ea.i_2.a.a()) as k_2,
            j_2(ea.g_2.a.a()) as k_2
        )
        socketAdapters = possible.filter { it.c() }
    }

    override fun c(trustManager: X509TrustManager): c_2 {
        val chainCleaner = ea.b_2.d.a(trustManager)
        return chainCleaner ?: super.c(trustManager)
    }
    override fun e(
        sslSocket: SSLSocket, hostname: String?, protocols: List<b0_2>
    ) {
        socketAdapters.find { it.a(sslSocket) }?.d(sslSocket, hostname, protocols)
    }

    override fun h(sslSocket: SSLSocket): String? {
        return socketAdapters.find { it.a(sslSocket) }?.b(sslSocket)
    }

    @SuppressLint("NewApi")
    override fun j(hostname: String): Boolean {
        // Lets the platform network security policy decide whether plain-text traffic to this host
        // is allowed.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }


}
