/*
 * Turns the platform SslCertificate into a java.security X509Certificate by reading its saved DER
 * bytes and parsing them.
 */
package com.elberex.core.utils

import android.net.http.SslCertificate
import android.os.Bundle
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * Reads the X.509 certificate out of a WebView's SSL certificate.
 */
object SupportSslCertificate {

    fun getX509Certificate(certificate: SslCertificate): X509Certificate? {
        val bundle: Bundle = SslCertificate.saveState(certificate)
        // The encoded certificate is read from the state bundle; if it is absent the result is
        // null.
        val bytes = bundle.getByteArray("x509-certificate") ?: return null
        return try {
            CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(bytes)) as X509Certificate
        } catch (e: Exception) {
            null
        }
    }
}
