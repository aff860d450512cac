/*
 * Checks under Robolectric that each static helper on Trace$$ExternalSyntheticApiModelOutline0
 * passes its call straight through to the object it is handed. After each call, the test reads the
 * outcome back from the view itself or from the Robolectric shadow of the service. One test covers
 * a view, two job services and a foreground service in turn, and these parts share no state.
 */
package com.obverex.notasnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobParameters;
import android.content.pm.ServiceInfo;
import android.view.ContextThemeWrapper;

import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;
import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class TraceForwardingTest {

    @Test
    public void eachCallReachesTheObjectGiven() {
        // The application is wrapped with R.style.AppTheme so the view is built under the app's
        // theme rather than on the bare application context.
        AppBarLayout bar = new AppBarLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        Trace$$ExternalSyntheticApiModelOutline0.setKeyboardNavigationCluster(bar, true);
        Trace$$ExternalSyntheticApiModelOutline0.setTouchscreenBlocksFocus(bar, true);
        assertTrue(bar.isKeyboardNavigationCluster());
        assertTrue(bar.getTouchscreenBlocksFocus());

        // Only this service has create() run; the other services are built but never created, yet
        // their context checks below still expect the application.
        JobInfoSchedulerService transport = Robolectric.buildService(JobInfoSchedulerService.class).create().get();
        // Null job parameters suffice because the shadow just records the finished and reschedule
        // flags, and the true reschedule flag is what the next line reads back.
        Trace$$ExternalSyntheticApiModelOutline0.jobFinished(transport, null, true);
        assertTrue(((ShadowJobService) Shadow.extract(transport)).getIsRescheduleNeeded());
        assertSame(RuntimeEnvironment.getApplication(),
                Trace$$ExternalSyntheticApiModelOutline0.getApplicationContext(transport));

        SystemJobService work = Robolectric.buildService(SystemJobService.class).get();
        // The cast fixes which overload a null argument binds to, and passing false means only the
        // finished flag is checked.
        Trace$$ExternalSyntheticApiModelOutline0.jobFinished(work, (JobParameters) null, false);
        assertTrue(((ShadowJobService) Shadow.extract(work)).getIsJobFinished());
        assertSame(RuntimeEnvironment.getApplication(), Trace$$ExternalSyntheticApiModelOutline0.getApplication(work));
        assertSame(RuntimeEnvironment.getApplication(),
                Trace$$ExternalSyntheticApiModelOutline0.getApplicationContext(work));

        SystemForegroundService foreground = Robolectric.buildService(SystemForegroundService.class).get();
        Notification notification = new Notification();
        // The four-argument form also passes a foreground service type, and id 7 is matched
        // exactly against the shadow below.
        Trace$$ExternalSyntheticApiModelOutline0.startForeground(foreground, 7, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        assertEquals(7, shadowOf(foreground).getLastForegroundNotificationId());
        // assertSame shows the very notification object given reached the service, not an equal
        // one.
        assertSame(notification, shadowOf(foreground).getLastForegroundNotification());
    }
}
