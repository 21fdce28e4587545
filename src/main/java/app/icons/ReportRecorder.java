/*
 * Records a successful location report in preferences. For a valid location, it writes the current
 * time under both last_report_time and info_report, stores the first report time and increments
 * the report count. An invalid location is only logged, and no preference is written.
 */
package app.icons;

import kotlin.jvm.internal.Ref;

import common.LocationLog;

import com.bytedance.i18n.location.api.LocationData;

public final class ReportRecorder<T> implements Consumer {
    public final LocationRequestContext prefsProvider;
    public final Ref.LongRef firstTimeRef;
    public final Ref.IntRef countRef;
    public final boolean resetFirst;
    public final long now;

    public ReportRecorder(LocationRequestContext prefsProvider, Ref.LongRef firstTimeRef, Ref.IntRef countRef, boolean resetFirst, long now) {
        this.prefsProvider = prefsProvider;
        this.firstTimeRef = firstTimeRef;
        this.countRef = countRef;
        this.resetFirst = resetFirst;
        this.now = now;
    }

    @Override
    public final void accept(Object t) {
        LocationData loc = (LocationData) t;
        if (!loc.isValid()) {
            LocationLog.e("AppStatus", "get an invalid location due to:  err_code:" + loc.errCode + " err_msg:" + loc.errMsg, null);
            return;
        }
        long firstReport = this.firstTimeRef.element;
        int reportCount = this.countRef.element;
        // A stored first time of 0 counts as no first report yet, so now is used instead. With
        // resetFirst, the first time is always replaced by now.
        if (firstReport == 0 || this.resetFirst) {
            firstReport = this.now;
        }
        // The count restarts only when resetFirst is set. For example, a stored count of 4 becomes
        // 1 with resetFirst and 5 without it.
        int updatedCount = this.resetFirst ? 0 : reportCount;
        // Each value goes through its own edit and apply call, so the four keys are not written as
        // one batch.
        this.prefsProvider.getLazyState().getPreferences().edit().putLong("last_report_time", this.now).apply();
        this.prefsProvider.getLazyState().getPreferences().edit().putLong("info_report", this.now).apply();
        this.prefsProvider.getLazyState().getPreferences().edit().putLong("first_report_time", firstReport).apply();
        this.prefsProvider.getLazyState().getPreferences().edit().putInt("report_count", updatedCount + 1).apply();
    }
}
