/*
 * Starts a one-shot location job authorized by a token cert, passes progress to progressCallback and
 * returns a handle that stops the job.
 */
package app.icons;

import common.BpeaHandlerHolder;
import kotlin.jvm.internal.Ref;

import android.content.Context;

import com.bytedance.bpea.cert.token.TokenCert;
import com.bytedance.i18n.location.core.LocationClientImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TokenLocationRequester implements TokenCertRequester {
    public final LocationClientImpl client;

    public TokenLocationRequester(LocationClientImpl client) {
        this.client = client;
    }

    @Override
    public LocationHandle request(final TokenCert tokenCert, final Function2 progressCallback, final Function0 onCancelled) {
        final Ref.BooleanRef cancelledRef = new Ref.BooleanRef();
        Context context = this.client.appContext;
        // Without an app context no job starts and null is returned, and onCancelled is not invoked.
        if (context == null) {
            return null;
        }
        final LocationJob job = LocationServiceHolder.INSTANCE.requestLocationJob(context, BpeaHandlerHolder.handler, tokenCert, new LocationProgressListener(progressCallback, cancelledRef));
        // The listener may already have been cancelled while the job was being started.
        if (cancelledRef.element) {
            // Cancels the job that was just started and runs onCancelled before returning null, so
            // the caller gets no handle for it.
            job.cancel();
            onCancelled.invoke();
            return null;
        }
        return new SingleLocationHandle(job);
    }
}
