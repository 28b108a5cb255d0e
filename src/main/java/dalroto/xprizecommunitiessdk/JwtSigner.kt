/*
 * Builds the bearer token for each event request, with claims for the issuer and the issue time in
 * seconds, signed with the fixed key.
 */
package dalroto.xprizecommunitiessdk

import com.auth0.jwt.JWTSigner

internal object JwtSigner {

    private val key = "YOUR_JWT_SECRET"

    private val signer = JWTSigner(key)

    fun makeToken(): String {
        val claims = mapOf(
            "iss" to "communities-sdk",
            "iat" to System.currentTimeMillis() / 1000L
        )

        return signer.sign(claims)
    }
}
