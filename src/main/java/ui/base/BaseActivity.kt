package ui.base

import androidx.core.view.KeyEventDispatcher
import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ReportFragment
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.LifecycleOwner

/**
 * Implements the lifecycle owner and key-dispatch callback contracts by hand on a plain Activity,
 * so the registry and key routing below must be kept in step with the framework callbacks.
 */
abstract class BaseActivity : Activity(), LifecycleOwner, KeyEventDispatcher.Component {

    val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Hands the key event to the framework's default [Activity.dispatchKeyEvent].
     */
    final override fun superDispatchKeyEvent(event: KeyEvent): Boolean = super.dispatchKeyEvent(event)

    /**
     * Keys already consumed by the decor view return true without reaching the default dispatch;
     * otherwise the helper may route back through superDispatchKeyEvent().
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val view = window.decorView
        return if (KeyEventDispatcher.dispatchBeforeHierarchy(view, event)) true
        else KeyEventDispatcher.dispatchKeyEvent(this, view, this, event)
    }

    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val view = window.decorView
        return if (KeyEventDispatcher.dispatchBeforeHierarchy(view, event)) true
        else super.dispatchKeyShortcutEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReportFragment.injectIfNeededIn(this)
    }

    /**
     * The lifecycle is moved to CREATED before the state is saved, so observers stop acting as if
     * started once the state is captured.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        lifecycleRegistry.setCurrentState(State.CREATED)
        super.onSaveInstanceState(outState)
    }
}
