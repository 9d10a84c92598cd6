/*
 * Unchecked exception type that carries no message, cause or extra fields.
 */
package com.lorberio.lib.testimonies

class TestimonyException : RuntimeException()
