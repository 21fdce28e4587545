/*
 * Stand-in for the permission framework's token cert: a cert made from a token alone, which can
 * be authorized with a key; the stand-in grants every key.
 */
package com.bytedance.bpea.cert.token;

import com.bytedance.bpea.basics.Cert;

public class TokenCert extends Cert {
    private TokenCert(String token) {
        super(token, 0);
    }

    public static TokenCert with(String token) {
        return new TokenCert(token);
    }

    public TokenCert auth(String key) {
        return this;
    }
}
