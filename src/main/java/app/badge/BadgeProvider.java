/*
 * Contract for putting an integer badge count on a component, which may throw
 * ShortcutBadgeException, and for listing supported launchers as strings.
 */
package app.badge;

import android.content.ComponentName;
import android.content.Context;

import com.onesignal.shortcutbadger.ShortcutBadgeException;

import java.util.List;

public interface BadgeProvider {

    void applyBadgeCount(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    List<String> getSupportedLaunchers();
}
