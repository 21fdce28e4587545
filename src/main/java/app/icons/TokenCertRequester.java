/*
 * Starts a request with a TokenCert and two callbacks, and returns a LocationHandle.
 */
package app.icons;

import com.bytedance.bpea.cert.token.TokenCert;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public interface TokenCertRequester {
    LocationHandle request(TokenCert tokenCert, Function2 progressCallback, Function0 onCancelled);
}
