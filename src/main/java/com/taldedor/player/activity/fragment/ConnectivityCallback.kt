/*
 * Routes ConnectivityManager network events to one of two owners chosen when the callback is built
 * by an integer role. For role 0, both gaining and losing a network mark a LocalFragment as
 * refreshing and reload its recent items, while capability changes get the default handling. For
 * role 1, capability changes rebuild a WorkManager ConstraintTracker's NetworkState. A lost
 * network under any role other than 0 resets that tracker to its initial state. Role and owner
 * never change after construction, and each callback casts the owner to the type its role expects,
 * so a mismatched pair throws ClassCastException on the first event it handles.
 */
package com.taldedor.player.activity.fragment

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

import androidx.work.Logger
import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.constraints.trackers.ConstraintTracker

// Network callback for either a LocalFragment (id 0) or WorkManager's NetworkStateTracker24 (id 1)
class ConnectivityCallback : ConnectivityManager.NetworkCallback {
    /**
     * Role 0 expects a LocalFragment and role 1 a NetworkStateTracker24. Each callback handles only some
     * roles and otherwise falls back to the default.
     */
    val id: Int
    /**
     * Owner that receives the events; it is cast without a check, so its type must match id.
     */
    val instance: Any?

    constructor(instance: Any?, id: Int) : super() {
        this.id = id
        this.instance = instance
    }

    override fun onAvailable(network: Network) {
        when (id) {
            0 -> {
                (instance as LocalFragment).apply {
                    isRefreshing = true
                    refreshRecentItems()
                }

                return
            }
        }

        super.onAvailable(network)
    }

    override fun onCapabilitiesChanged(network: Network,
                          capabilities: NetworkCapabilities) {
        when (id) {
            1 -> {
                Logger.get().debug(
                    Logger.tagWithPrefix("NetworkStateTracker"),
                    "Network capabilities changed: $capabilities"
                )
                (instance as ConstraintTracker<NetworkState>).apply {
                    val networkCapabilities: NetworkState
                    // On P and later the capabilities come from this callback. Earlier versions
                    // query the active network (the tracker's initial state) instead. Metered is the negation of NOT_METERED.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        // Example: a Wi-Fi network with internet that is not yet validated and not
                        // metered gives internet true, validated false, metered false, and
                        // notRoaming taken from its own flag.
                        networkCapabilities = NetworkState(
                            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                            !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
                            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
                        )
                    else {
                        networkCapabilities = initialState
                    }

                    state = networkCapabilities
                }

                return
            }
        }

        super.onCapabilitiesChanged(network, capabilities)
    }

    /**
     * Declared final, so subclasses cannot replace it. Role 0 reloads exactly as onAvailable does,
     * and any other id resets the tracker to initialState, so no role reaches the default onLost.
     */
    final override fun onLost(network: Network) {
        when (id) {
            0 -> {
                (instance as LocalFragment).apply {
                    isRefreshing = true
                    refreshRecentItems()
                }

                return
            }
            else -> {
                Logger.get().debug(Logger.tagWithPrefix("NetworkStateTracker"), "Network connection lost")
                (instance as ConstraintTracker<NetworkState>).apply {
                    state = initialState
                }

                return
            }
        }
    }
}
