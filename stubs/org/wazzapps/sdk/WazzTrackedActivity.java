// Stand-in for the WazzApps SDK's tracked-activity interface, which no registry here serves.
package org.wazzapps.sdk;

public interface WazzTrackedActivity {
    String getActivityName();
}
