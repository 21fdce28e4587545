/*
 * Starts a one-shot location job authorized by a token cert, passes progress to function2 and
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

    public TokenLocationRequester(LocationClientImpl locationClientImpl) {
        this.client = locationClientImpl;
    }

    @Override
    public LocationHandle request(final TokenCert tokenCert, final Function2 function2, final Function0 function0) {
        final Ref.BooleanRef booleanRef = new Ref.BooleanRef();
        Context context = this.client.appContext;
        // Without an app context no job starts and null is returned, and function0 is not invoked.
        if (context == null) {
            return null;
        }
        final LocationJob requestLocationJob = LocationServiceHolder.INSTANCE.requestLocationJob(context, BpeaHandlerHolder.handler, tokenCert, new LocationProgressListener(function2, booleanRef));
        // The listener may already have been cancelled while the job was being started.
        if (booleanRef.element) {
            // Cancels the job that was just started and runs function0 before returning null, so
            // the caller gets no handle for it.
            requestLocationJob.cancel();
            function0.invoke();
            return null;
        }
        return new SingleLocationHandle(requestLocationJob);
    }
}
