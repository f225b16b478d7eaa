/*
 * Receives the outcome of the security-provider update that PlayerApp.onCreate starts. On success
 * it builds a TLSv1.2 context and engine. On failure it makes a TLSv1.2 socket factory the default
 * for HttpsURLConnection.
 */
package com.taldedor.player

import android.content.Intent

import com.google.android.gms.security.ProviderInstaller

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

import app.download.Tls12SocketFactory

internal class PlayerAppInstallListener : ProviderInstaller.ProviderInstallListener {
    override fun onProviderInstalled() {
        try {
            val sslContext = SSLContext.getInstance("TLSv1.2")
            sslContext.init(null, null, null)
            sslContext.createSSLEngine()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every HttpsURLConnection created after this uses Tls12SocketFactory wrapping a
     * default-initialized TLSv1.2 context.
     */
    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        // Enable TLSv1.2
        try {
            val sslContext = SSLContext.getInstance("TLSv1.2")
            sslContext.init(null, null, null)
            val sslSocketFactory = sslContext.socketFactory
            HttpsURLConnection.setDefaultSSLSocketFactory(Tls12SocketFactory(sslSocketFactory))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        }
    }
}
