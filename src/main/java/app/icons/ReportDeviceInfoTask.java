/*
 * Checks whether to schedule a device info upload and whether to request a location for auto
 * reporting, using timestamps and a count stored in the context's preferences. Device info uses
 * one interval from LocationInitParams. When auto reporting is enabled, a request fires if the report
 * interval has passed with the count below its maximum, or if the first window has passed since
 * the first report. The request carries holders and times into requestLocation.
 */
package app.icons;

import kotlin.jvm.internal.Ref;

import common.LocationLog;

import com.bytedance.bpea.basics.Cert;

public final class ReportDeviceInfoTask implements Runnable {
    public final LocationRequestContext statusManager;

    public final void reportDeviceInfo() {
        LocationInitParams config = statusManager.config;
        LocationLog.i("AppStatus", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                .append("checkParamsAndReportIfNeeded coldStart=").append(statusManager.active.get())));
        // getAndSet clears the flag, so only the first run after active is set sees coldStart as
        // true, and later runs use the warm cert.
        boolean coldStart = statusManager.active.getAndSet(false);
        LocationLog.i("AppStatus", "check device info");
        long infoInterval = config.infoUploadInterval;
        long lastInfoReport = statusManager.getLazyState().prefs().getLong("info_report", 0L);
        long now = statusManager.clock.invoke();
        LocationLog.i("AppStatus", StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("last ").append(lastInfoReport)));
        // Example: interval 3600000, last 1000 and now 4000000 give 3999000, which is at least the
        // interval, so an upload is scheduled. A missing key reads as 0, so a first run compares
        // against zero.
        if (now - lastInfoReport >= infoInterval) {
            LocationLog.i("AppStatus", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                    .append("have expired ").append(infoInterval).append(", will report info soon")));
            statusManager.manager.checkPermissionAndUploadStatus(0L, "boot_upload_device_info");
            // The new time is saved right after scheduling, not when the upload finishes, so the
            // next check waits a full interval whatever the upload's outcome.
            statusManager.getLazyState().prefs().edit().putLong("info_report", now).apply();
        } else {
            LocationLog.i("AppStatus", "Will not report info for again");
        }
        AutoReportConfig autoReportConfig = config.reportConfig;
        if (autoReportConfig.enabled) {
            long reportNow = statusManager.clock.invoke();
            long lastReportTime = statusManager.getLazyState().prefs().getLong("last_report_time", 0L);
            Ref.LongRef firstReportTime = new Ref.LongRef();
            firstReportTime.element = statusManager.getLazyState().prefs().getLong("first_report_time", 0L);
            Ref.IntRef reportCount = new Ref.IntRef();
            reportCount.element = statusManager.getLazyState().prefs().getInt("report_count", 0);
            // The count cap applies only to this interval condition; firstWindowElapsed below
            // ignores reportCount.
            boolean intervalElapsed = reportNow - lastReportTime >= autoReportConfig.intervalMillis && ((long) reportCount.element) < ((long) autoReportConfig.maxReportCount);
            // Example: report_count 3 with maxReportCount 3 blocks the interval path, but if
            // first_report_time is still 0 and reportNow is at least firstWindowMillis, this is
            // true and a request is still made.
            boolean firstWindowElapsed = reportNow - firstReportTime.element >= autoReportConfig.firstWindowMillis;
            LocationLog.i("AppStatus", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                    .append("checkParamsAndReport: last: ").append(reportNow).append('-').append(lastReportTime)
                    .append(' ').append(intervalElapsed ? ">=" : "<").append(' ').append(autoReportConfig.intervalMillis)));
            LocationLog.i("AppStatus", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                    .append("checkParamsAndReport: first: ").append(reportNow).append('-').append(firstReportTime.element)
                    .append(' ').append(firstWindowElapsed ? ">=" : "<").append(' ').append(autoReportConfig.firstWindowMillis)));
            LocationLog.i("AppStatus", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                    .append("checkParamsAndReport: reportCount=").append(reportCount.element)
                    .append(" maxReportCount=").append(autoReportConfig.maxReportCount)));
            if (intervalElapsed || firstWindowElapsed) {
                // coldStart picks the cold start cert, otherwise the warm cert; either one may be
                // null.
                Cert cert = coldStart ? config.bpeaConfig.coldStartCert : config.bpeaConfig.warmCert;
                BpeaData bpeaData = new BpeaData("getLocation", cert, null);
                String certToken = cert != null ? cert.certToken() : null;
                // With no cert or a null token, the fixed boot token is used instead.
                if (certToken == null) {
                    certToken = "boot_request_location_info";
                }
                statusManager.client.getCurrentLocation(
                        new ReportRecorder<>(statusManager, firstReportTime, reportCount, firstWindowElapsed, reportNow),
                        new LocationOptions(bpeaData, 0L, 0L, certToken));
                return;
            }
            // Logged only when no request was made; firstWindowMillis is shown in whole minutes by
            // integer division, for example 3600000 gives 60.
            LocationLog.i("AppStatus", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                    .append("checkParams: last collected at ").append(lastReportTime)
                    .append(", first collected at ").append(firstReportTime.element).append(", will not collect in every ")
                    .append(autoReportConfig.firstWindowMillis / 1000 / 60).append(" minutes for ")
                    .append(autoReportConfig.maxReportCount).append(" times")));
        }
    }

    public ReportDeviceInfoTask(LocationRequestContext statusManager) {
        this.statusManager = statusManager;
    }

    @Override
    public void run() {
        CoroutineTrace.begin("AppStatusManager@9e6.runnable$1");
        try {
            reportDeviceInfo();
        } catch (Throwable th) {
            // Rethrow unless the filter accepts swallowing this failure
            if (!ExceptionFilter.isIgnorable(th)) {
                throw th;
            }
        }
        CoroutineTrace.end("AppStatusManager@9e6.runnable$1");
    }
}
