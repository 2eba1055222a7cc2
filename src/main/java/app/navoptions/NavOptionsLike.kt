package app.navoptions

import androidx.navigation.NavOptions

/**
 * Navigation options given as the full field list of NavOptions' own constructor (launch single
 * top, restore state, pop-up-to destination, inclusive, save state, then the four animations),
 * built through the public NavOptions.Builder. -1 for an animation means none. Navigation 2.3.5
 * keeps no saved back-stack states, so restoreState and popUpToSaveState have nothing to act on.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun NavOptionsLike(
    singleTop: Boolean,
    restoreState: Boolean,
    popUpToId: Int,
    popUpToInclusive: Boolean,
    popUpToSaveState: Boolean,
    enterAnim: Int,
    exitAnim: Int,
    popEnterAnim: Int,
    popExitAnim: Int,
): NavOptions =
    NavOptions.Builder()
        .setLaunchSingleTop(singleTop)
        .setPopUpTo(popUpToId, popUpToInclusive)
        .setEnterAnim(enterAnim)
        .setExitAnim(exitAnim)
        .setPopEnterAnim(popEnterAnim)
        .setPopExitAnim(popExitAnim)
        .build()
