package com.apptimize;

import java.security.cert.X509Certificate;

/** Reported when a debuggable app is signed with a certificate that is not a debug one. */
final class CertificateEvent {
    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }
}
