/*
 * Receives the answer of a consent dialog.
 */
package app.icons;

public interface ConsentResultListener2 {
    void onConsentResult(ConsentResult result);
}
