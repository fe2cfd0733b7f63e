package nordaro.ui_homeScreens

/**
 * Log tag for this package's main screen.
 */
private const val TAG = "MainActivity"
