/*
 * Checked exception type that carries no message, cause or extra fields of its own.
 */
package com.lorberio.lib.certificates

class CertificateException : Exception() {
}
