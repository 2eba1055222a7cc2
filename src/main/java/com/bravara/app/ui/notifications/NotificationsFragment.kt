package com.bravara.app.ui.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.list.NotificationsAdapter
import app.inapp.InAppNotification
import app.inapp.InAppNotificationStore
import app.license.DeviceUtils
import app.ui.appdetail.AppDetailAction
import com.bravara.app.R
import com.google.gson.Gson

/**
 * The in-app notifications list, newest first, as InAppNotificationStore keeps it. Choosing a
 * notification runs AppDetailAction kind 3 (reports it seen and opens its app); "Clear all" marks
 * every stored notification cleared.
 */
class NotificationsFragment : Fragment() {

    /**
     * Set in onViewCreated, which always runs before onResume, so showNotifications finds it
     * ready.
     */
    private lateinit var adapter: NotificationsAdapter
    /**
     * Views are nulled in onDestroyView, so the fragment does not keep an old view tree while it
     * sits on the back stack. Updates without a view are skipped through ?.
     */
    private var recycler: RecyclerView? = null
    private var emptyState: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_notifications, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (DeviceUtils.isTablet(requireContext())) {
            DeviceUtils.scaleViewTree(view, 0.75f)
        }

        // A new adapter is made for each view, so a recreated view never shares a list with the
        // old one.
        adapter = NotificationsAdapter(AppDetailAction(3, this))
        val list = view.findViewById<RecyclerView>(R.id.recycler)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        recycler = list
        emptyState = view.findViewById(R.id.emptyState)

        view.findViewById<View>(R.id.btnBack).setOnClickListener {
            findNavController().navigateUp()
        }
        view.findViewById<View>(R.id.btnClearAll).setOnClickListener {
            clearAll()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, so notifications polled while another screen was open show up.
        showNotifications()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recycler = null
        emptyState = null
    }

    private fun showNotifications() {
        val notifications = InAppNotificationStore.loadNotifications(requireContext())
        adapter.submitList(notifications)
        val empty = notifications.isEmpty()
        // The empty state and the list are always shown opposite to each other. An empty store
        // shows only the empty state.
        emptyState?.visibility = if (empty) View.VISIBLE else View.GONE
        recycler?.visibility = if (empty) View.GONE else View.VISIBLE
    }

    /**
     * Stores every notification marked cleared: loadNotifications leaves them out, and the store
     * keeps their ids from being added again on the next save.
     * Each is also reported seen to the panel (AppDetailAction kind 3 without an app id only
     * reports), so that later polls do not bring it back.
     */
    private fun clearAll() {
        val context = requireContext()
        // Every stored notification is kept and marked rather than dropped, so the store still
        // knows their ids.
        val cleared = InAppNotificationStore.loadNotifications(context).map { InAppNotification.markCleared(it) }
        // Writes the whole marked list over "notifications_json". apply updates the in-memory
        // preferences at once, so the reload below already reads it.
        InAppNotificationStore.getPreferences(context)
            .edit()
            .putString("notifications_json", Gson().toJson(cleared))
            .apply()
        // The reports are sent after the local write, so the list is cleared even before any
        // report finishes.
        cleared.forEach { AppDetailAction(3, this)(it.copy(appId = null)) }
        showNotifications()
    }
}
