/*
 * Interface returning an id and an auth token, each wrapped in g_2.
 */
package app.installations;

import a4.g_2;

public interface InstallationIdProvider {

    g_2<String> getId();

    g_2<com.google.firebase.installations.f_2> getAuthToken(boolean forceRefresh);
}
