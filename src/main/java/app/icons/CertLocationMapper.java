/*
 * Maps a certificate to fresh location options. The certificate is wrapped in privacy data, its
 * token is passed alongside, and both long values are 0.
 */
package app.icons;

import com.bytedance.bpea.basics.Cert;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CertLocationMapper extends Lambda<LocationOptions> implements Function1<Cert, LocationOptions> {

    public final LocationEngine client;

    public CertLocationMapper(LocationEngine client) {
        super(1);
        this.client = client;
    }

    @Override
    public LocationOptions invoke(Cert cert) {
        BpeaData bpeaData = new BpeaData(null, cert, null);
        String certToken = cert.certToken();
        LocationOptions options = new LocationOptions(bpeaData, 0L, 0L, certToken);

        return options;
    }

}
