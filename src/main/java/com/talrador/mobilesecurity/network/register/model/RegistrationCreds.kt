/*
 * Holds the email and membership code that RegistrationStyle2Presenter checks for emptiness and
 * sends.
 */
package com.talrador.mobilesecurity.network.register.model

data class RegistrationCreds(val email: String, val membershipCode: String)
