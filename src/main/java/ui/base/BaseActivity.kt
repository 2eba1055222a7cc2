package ui.base

import a.a_2
import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.B_2
import androidx.lifecycle.S_2
import androidx.lifecycle.r_2
import androidx.lifecycle.z_2

/**
 * Implements the lifecycle owner and key-dispatch callback contracts by hand on a plain Activity,
 * so the registry and key routing below must be kept in step with the framework callbacks.
 */
abstract class BaseActivity : Activity(), z_2, N.i_2 {

    val lifecycleRegistry = B_2(this)

    /**
     * Hands the key event to the framework's default [Activity.dispatchKeyEvent].
     */
    final override fun b(event: KeyEvent): Boolean = super.dispatchKeyEvent(event)

    /**
     * Keys already consumed by the decor view return true without reaching the default dispatch;
     * otherwise the helper may route back through b().
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val view = window.decorView
        return if (a_2.r(view, event)) true
        else a_2.s(this, view, this, event)
    }

    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val view = window.decorView
        return if (a_2.r(view, event)) true
        else super.dispatchKeyShortcutEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        S_2.b(this)
    }

    /**
     * The lifecycle is moved to CREATED before the state is saved, so observers stop acting as if
     * started once the state is captured.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        lifecycleRegistry.e(r_2.CREATED)
        super.onSaveInstanceState(outState)
    }
}
