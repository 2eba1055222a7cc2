package app.login

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.X_2
import androidx.lifecycle.h0_2
import androidx.lifecycle.k0_2
import androidx.navigation.NavInflater
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.R
import bundles.ArgsChecker
import bundles.BundleUtils
import coil.decode.BitmapFactoryDecoder
import com.bravara.app.ui.login.LoginFragment
import com.bravara.app.ui.settings.SettingsFragment
import containers.NavDeque
import fragments.SavedStateSaver
import functions.ZeroArgFunction
import nav.NavBackStackEntry
import nav.NavBackStackEntryState
import nav.NavControllerHost
import nav.NavDeepLink
import navimpl.NavViewModel
import navigators.DialogFragmentNavigator
import navigators.FragmentNavigator
import owners.LifecycleHost
import owners.OwnerLifecycleObserver
import providers.NavBackStackEntryKt
import savedstate.SavedStateRegistryAccess
import util.ResultUtils
import util.ToastUtils
import viewmodel.ViewModelHolder

class ProviderSupplier(val kind: Int, val owner: Any?) : ZeroArgFunction {
    override fun invoke(): Any? = when (kind) {
        // The login and settings screens read the same preference file, so they share one set of
        // stored login values.
        0 -> (owner as LoginFragment)
            .requireContext()
            .getSharedPreferences("bravara_login_prefs", Context.MODE_PRIVATE)

        1 -> (owner as SettingsFragment)
            .requireContext()
            .getSharedPreferences("bravara_login_prefs", Context.MODE_PRIVATE)

        2 -> X_2.f(owner as k0_2)

        3 -> BitmapFactoryDecoder.a(owner as BitmapFactoryDecoder)

        4 -> (owner as NavBackStackEntry).run {
            // The SavedStateHandle is only available between the entry being added to the back
            // stack and its lifecycle reaching DESTROYED. Outside that window check() throws
            // IllegalStateException.
            check(holder.isAdded) {
                "You cannot access the NavBackStackEntry's SavedStateHandle until it is added to " +
                        "the NavController's back stack (i.e., the Lifecycle of the NavBackStackEntry " +
                        "reaches the CREATED state)."
            }
            check((holder.lifecycleRegistry as LifecycleRegistry).currentState != Lifecycle.State.DESTROYED) {
                "You cannot access the NavBackStackEntry's SavedStateHandle after the " +
                        "NavBackStackEntry is destroyed."
            }

            val provider = NavBackStackEntryKt.createProvider(
                holder.entry as NavBackStackEntry,
                holder.viewModelStoreLazy.value as h0_2
            )
            val modelClass = NavViewModel::class
            val viewModelHolder = provider.a as ViewModelHolder
            // The ViewModel key is built from the canonical class name. Local and anonymous
            // classes have none, so they are rejected.
            val className = ToastUtils.canonicalNameOf(modelClass)
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            (viewModelHolder.getViewModel(
                modelClass,
                "androidx.lifecycle.ViewModelProvider.DefaultKey:" + className
            ) as NavViewModel).ref
        }

        5 -> {
            val fragment = owner as NavHostFragment
            // The context is null until the fragment is attached, so the controller cannot be
            // built before attach.
            val context = fragment.context
                ?: throw IllegalStateException(
                    "NavController cannot be created before the fragment is attached"
                )

            val navController = NavControllerHost(context)
            val controllerRef = navController.ref
            val observer = controllerRef.lifecycleObserver
            val navigatorProvider = controllerRef.navigatorProvider

            // Moving the observer first off the previous lifecycle owner keeps the controller from
            // getting lifecycle events from two owners at once.
            if (fragment != controllerRef.lifecycleOwner) {
                controllerRef.lifecycleOwner?.lifecycle?.removeObserver(observer)
                controllerRef.lifecycleOwner = fragment
                fragment.lifecycle.addObserver(observer)
            }

            val viewModelStore = fragment.viewModelStore
            if (controllerRef.storeHolder != ResultUtils.navViewModelOf(viewModelStore)) {
                // The store can only be swapped while the back stack is empty; once entries exist
                // they already belong to the current store holder.
                if (!controllerRef.backStack.isEmpty()) {
                    throw IllegalStateException(
                        "ViewModelStore should be set before setGraph call"
                    )
                }
                controllerRef.storeHolder = ResultUtils.navViewModelOf(viewModelStore)
            }

            navigatorProvider.addNavigator(
                DialogFragmentNavigator(fragment.requireContext(), fragment.childFragmentManager)
            )
            navigatorProvider.addNavigator(
                FragmentNavigator(
                    fragment.requireContext(),
                    fragment.childFragmentManager,
                    run {
                        val id = fragment.id
                        // A fragment with no usable id (0 or -1) falls back to the library's
                        // default container id, so the fragment navigator always has a view id to
                        // place destinations into.
                        if (id == 0 || id == -1) R.id.nav_host_fragment_container else id
                    }
                )
            )

            val registry = fragment.W.c as SavedStateRegistryAccess
            // State saved under this key is restored before the saver is registered again below;
            // registering first would replace the entry before it could be read.
            val savedInstanceState = registry.restoredState("android-support-nav:fragment:navControllerState")
            var graphIdArgument = 0
            if (savedInstanceState != null) {
                savedInstanceState.classLoader = context.classLoader
                val backStackMap = controllerRef.backStackMap
                val navigatorState = if (savedInstanceState.containsKey("android-support-nav:controller:navigatorState")) {
                    savedInstanceState.getBundle("android-support-nav:controller:navigatorState")
                        ?: ArgsChecker.keyNotFound("android-support-nav:controller:navigatorState")
                } else {
                    null
                }
                controllerRef.navigatorState = navigatorState
                controllerRef.backStackBundles = if (savedInstanceState.containsKey("android-support-nav:controller:backStack")) {
                    BundleUtils.getBundleList("android-support-nav:controller:backStack", savedInstanceState)
                        .toTypedArray()
                } else {
                    null
                }
                // The map is cleared before saved stacks are restored, so entries from earlier in
                // this controller's life never mix with the restored ones.
                backStackMap.clear()

                if (savedInstanceState.containsKey("android-support-nav:controller:backStackDestIds")
                    && savedInstanceState.containsKey("android-support-nav:controller:backStackIds")
                ) {
                    val destIds = savedInstanceState.getIntArray("android-support-nav:controller:backStackDestIds")
                        ?: ArgsChecker.keyNotFound("android-support-nav:controller:backStackDestIds")
                    val ids = savedInstanceState.getStringArrayList("android-support-nav:controller:backStackIds")
                        ?: ArgsChecker.keyNotFound("android-support-nav:controller:backStackIds")
                    // destIds and ids are parallel arrays, so index i in one pairs with index i in
                    // the other. An empty string id stands for "no id" and is stored as null.
                    destIds.forEachIndexed { i, destId ->
                        controllerRef.backStackIdMap.put(destId, if (ids[i] != "") ids[i] else null)
                    }
                }

                if (savedInstanceState.containsKey("android-support-nav:controller:backStackStates")) {
                    val backStackIds = savedInstanceState.getStringArrayList("android-support-nav:controller:backStackStates")
                        ?: ArgsChecker.keyNotFound("android-support-nav:controller:backStackStates")
                    for (backStackId in backStackIds) {
                        val backStackKey = "android-support-nav:controller:backStackStates:" + backStackId
                        if (savedInstanceState.containsKey(backStackKey)) {
                            val savedBackStack = BundleUtils.getBundleList(
                                "android-support-nav:controller:backStackStates:" + backStackId,
                                savedInstanceState
                            )
                            // The capacity equals the saved list size, and entries are appended in
                            // saved order so the stack comes back bottom to top.
                            val navControllerBackStack = NavDeque<NavBackStackEntryState>(savedBackStack.size)
                            for (item in savedBackStack) {
                                navControllerBackStack.addLast(NavBackStackEntryState(item as Bundle))
                            }
                            backStackMap.put(backStackId, navControllerBackStack)
                        }
                    }
                }

                val handled = savedInstanceState.getBoolean("android-support-nav:controller:deepLinkHandled", false)
                // null when the key is not present in the saved state
                val deepLinkHandled: Boolean? =
                    if (!handled && savedInstanceState.getBoolean("android-support-nav:controller:deepLinkHandled", true)) {
                        null
                    } else {
                        handled
                    }
                navController.deepLinkHandled = deepLinkHandled ?: false
            }

            registry.registerState("android-support-nav:fragment:navControllerState", SavedStateSaver(2, navController))

            val graphIdState = registry.restoredState("android-support-nav:fragment:graphId")
            if (graphIdState != null) {
                // A graph id restored from saved state takes precedence over the one in the
                // fragment arguments, because the arguments are only read when fragment.d0 is
                // still 0.
                fragment.d0 = graphIdState.getInt("android-support-nav:fragment:graphId")
            }
            registry.registerState("android-support-nav:fragment:graphId", SavedStateSaver(3, fragment))

            val graphId = fragment.d0
            val navInflater = navController.navInflater
            // A graph id of 0 means no graph was set. startDestinationArgs apply only to a graph
            // taken from the arguments, never to a restored one.
            if (graphId != 0) {
                controllerRef.setGraph((navInflater.value as NavInflater).inflate(graphId), null)
            } else {
                val arguments = fragment.arguments
                if (arguments != null) {
                    graphIdArgument = arguments.getInt("android-support-nav:fragment:graphId")
                }
                val startDestinationArgs = arguments?.getBundle("android-support-nav:fragment:startDestinationArgs")
                if (graphIdArgument != 0) {
                    controllerRef.setGraph((navInflater.value as NavInflater).inflate(graphIdArgument), startDestinationArgs)
                }
            }
            navController
        }

        6 -> (owner as String).let { deepLink ->
            NavDeepLink(deepLink, null, null)
        }

        7 -> {
            val lifecycleHost = owner as LifecycleHost
            // The observer is attached to the host's own lifecycle; the result is Unit because
            // only the side effect matters.
            lifecycleHost.lifecycle.addObserver(OwnerLifecycleObserver(0, lifecycleHost))
            Unit
        }

        else -> owner
    }
}
