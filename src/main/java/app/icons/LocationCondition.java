/*
 * The state of the client that continuous sessions depend on: init, consent, background, region
 * and age blocks, the location service, the controller's result per cert, and the labels that
 * session reports carry.
 */
package app.icons;

import com.bytedance.bpea.basics.Cert;

public interface LocationCondition {
    CertResult getCertResult(Cert cert);

    String getBtmValue();

    String getSessionKey();

    boolean isBlockedByPolicy();

    boolean isInitialized();

    boolean isLocationAllowed();

    boolean isLocationServiceOff();

    boolean isRegionBlocked();

    boolean isYuBlocked();
}
