/*
 * Static helpers that each forward one call to a platform method on a view, a job service or a
 * foreground service, passing arguments through unchanged and returning the callee's result where
 * there is one. They share no state and need no call order.
 */
package androidx.tracing;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.material.appbar.AppBarLayout;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static void setKeyboardNavigationCluster(AppBarLayout layout, boolean enabled) {
        layout.setKeyboardNavigationCluster(enabled);
    }

    public static void setTouchscreenBlocksFocus(AppBarLayout layout, boolean enabled) {
        layout.setTouchscreenBlocksFocus(enabled);
    }

    /**
     * The two jobFinished overloads differ only in the service type; the boolean goes through as
     * the reschedule flag for the given job parameters.
     */
    public static void jobFinished(JobInfoSchedulerService service, JobParameters parameters, boolean needsReschedule) {
        service.jobFinished(parameters, needsReschedule);
    }

    public static void jobFinished(SystemJobService service, JobParameters parameters, boolean needsReschedule) {
        service.jobFinished(parameters, needsReschedule);
    }

    /**
     * The service type goes to the three-argument startForeground overload alongside the
     * notification id and notification.
     */
    public static void startForeground(SystemForegroundService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    public static Context getApplicationContext(JobInfoSchedulerService service) {
        return service.getApplicationContext();
    }

    public static Context getApplicationContext(SystemJobService service) {
        return service.getApplicationContext();
    }

    /**
     * Returns the service's Application object, where the methods above return only a Context.
     */
    public static Application getApplication(SystemJobService service) {
        return service.getApplication();
    }
}
