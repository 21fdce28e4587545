/*
 * Lets a thread wait on the one-count latch until complete is called. The header map is kept only
 * when the code is 0; otherwise result stays null.
 */
package app.icons;

import java.util.concurrent.CountDownLatch;

public final class ResultWaiter implements ErrorCallback {
    public final CountDownLatch latch = new CountDownLatch(1);
    public HeaderMap result;

    @Override
    public final void complete(int code, HeaderMap headerMap) {
        if (code == 0) {
            this.result = headerMap;
        }
        this.latch.countDown();
    }
}
