/*
 * Receives the answer of a consent dialog.
 */
package app.icons;

public interface ConsentResultListener {
    void onConsentResult(ConsentResult result);
}
