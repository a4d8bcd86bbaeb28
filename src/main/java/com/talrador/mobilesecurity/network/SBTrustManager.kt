/*
 * Reads the shipped certificate once at construction and builds a TLS socket factory whose only
 * trust manager is this object. Every handshake on that factory therefore passes through
 * checkServerTrusted. A missing or unreadable asset makes the constructor throw.
 */
package com.talrador.mobilesecurity.network

import android.annotation.SuppressLint
import android.content.Context

import com.talrador.mobilesecurity.android.PrefManager

import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts only the vendor's certificate that the app ships as the asset [certAsset]. Each check
 * records in PrefManager.mobileCertOk whether the server showed that certificate.
 */
@SuppressLint("CustomX509TrustManager")
class SBTrustManager(context: Context, certAsset: String) : X509TrustManager {

    private val pref = PrefManager.getInstance(context)

    /**
     * Throws if the asset is missing or is not an X.509 certificate; use closes the stream either
     * way.
     */
    private val vendorCert = context.assets.open(certAsset).use {
        CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
    }

    val sslSocketFactory: SSLSocketFactory? =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(this@SBTrustManager), null) }.socketFactory

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        // Only the first certificate of the chain is compared, by equals, against the shipped one.
        // A null or empty chain compares null and fails.
        val trusted = chain?.firstOrNull() == vendorCert
        // Written before the throw, so a failed check records false and a later passing check sets
        // it back to true.
        pref.mobileCertOk = trusted
        if (!trusted) throw CertificateException("The server's certificate is not the vendor's")
    }

    /**
     * Rejects every client chain, so this manager never accepts a client certificate.
     */
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        throw CertificateException("No client is trusted")
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf(vendorCert)
}
