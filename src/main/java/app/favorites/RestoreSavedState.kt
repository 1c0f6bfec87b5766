/*
 * Restores favorites from comma-and-space separated lists kept in default shared preferences into
 * the repositories. Four keys run in a fixed order: highways, incident areas, cameras, then
 * message signs. Each non-empty list posts a loading state, matches its pieces, adds favorites and
 * removes its key. Cameras and message signs need their item lists. If a list is empty, the run
 * posts an error and returns at once, leaving that key and every later key stored. The whole run
 * holds viewModel.lock, so runs that share that lock do not overlap.
 */
package app.favorites

import android.content.Context
import app.map.repo.MapItem
import androidx.preference.PreferenceManager
import org.jetbrains.anko.AnkoAsyncContext

/**
 * The Anko context argument is never read; all work goes through viewModel and context.
 */
class RestoreSavedState(private val viewModel: FavoritesViewModel, private val context: Context) :
            Function1<AnkoAsyncContext<FavoritesViewModel>, Unit> {
    override fun invoke(ankoContext: AnkoAsyncContext<FavoritesViewModel>) {
        synchronized(viewModel.lock) {
            // Posted values are not read back at once, so this run remembers whether it set loading.
            var loading = false
            val myHighwayList = PreferenceManager.getDefaultSharedPreferences(context)?.getString("myHighwayList", "") ?: ""
            if (myHighwayList.isNotEmpty()) {
                val localState = viewModel.mutableState.value
                // Loading is posted only when the current value is not already loading, but
                // loading is set true either way so the reset at the end still clears it.
                if (localState?.loading != true)
                    viewModel.mutableState.postValue(FavoritesViewModel.UiState(true))
                loading = true
                for (piece in myHighwayList.split(", ")) {
                    try {
                        // Every occurrence of the three route prefixes is stripped before parsing,
                        // so "SR-99" becomes "99" and then 99. A piece that is still not numeric
                        // throws at toInt, and the outer catch skips it.
                        val hy = piece.replace("I-", "").replace("SR-", "").replace("US-", "")
                        val hid = hy.toInt()
                        val hwy =
                                try {
                                    // A failed lookup counts as not found, so the piece is
                                    // skipped.
                                    viewModel.itemRepository.dao.findById(hid)
                                } catch (e: Exception) {
                                    null
                                }
                        if (hwy != null) {
                            try {
                                viewModel.itemRepository.addFavoriteNow(hwy)
                            } catch (e: Exception) {
                                // just keep going
                            }
                        }
                    } catch (e: Exception) {
                        // just keep going
                    }
                }

                // delete remaining saved state
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                // The key is removed even if some pieces failed to restore, so those entries are
                // not retried; apply() writes asynchronously.
                if (sharedPrefs.contains("myHighwayList")) {
                    val editor = sharedPrefs.edit()
                    editor.remove("myHighwayList")
                    editor.apply()
                }
            }

            // Incident Areas
            val myIncidentAreas =
                    PreferenceManager.getDefaultSharedPreferences(context)?.getString("myIncidentAreas", "") ?: ""
            if (myIncidentAreas.isNotEmpty()) {
                val localState = viewModel.mutableState.value
                if (localState?.loading != true)
                    viewModel.mutableState.postValue(FavoritesViewModel.UiState(true))
                loading = true
                for (piece in myIncidentAreas.split(", ")) {
                    // Each code is passed on as stored, with no parsing and no catch, so an
                    // exception from addFavoriteByCode would leave invoke with this key still
                    // stored.
                    viewModel.cacheRepository.addFavoriteByCode(piece)
                }

                // delete remaining saved state
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                if (sharedPrefs.contains("myIncidentAreas")) {
                    val editor = sharedPrefs.edit()
                    editor.remove("myIncidentAreas")
                    editor.apply()
                }
            }

            // Cameras
            val myPhotosList = PreferenceManager.getDefaultSharedPreferences(context)?.getString("myPhotosList", "") ?: ""
            if (myPhotosList.isNotEmpty()) {
                val localState = viewModel.mutableState.value
                if (localState?.loading != true)
                    viewModel.mutableState.postValue(FavoritesViewModel.UiState(true))
                loading = true
                val allPhotos = viewModel.mapRepository.getCameras()
                if (allPhotos.isNotEmpty()) {
                    // Each piece must equal a camera name exactly; the first match is flagged and
                    // added, and pieces with no match are dropped without notice.
                    for (piece in myPhotosList.split(", ")) {
                        for (item in allPhotos) {
                            if (piece == item.name) {
                                item.isFavorite = true
                                viewModel.mapRepository.addFavorite(item)
                                break
                            }
                        }
                    }
                } else {
                    // unable to restore camera favs
                    viewModel.mutableState.postValue(FavoritesViewModel.UiState(false, "Unable to restore camera favorites.\nCheck your internet connection."))
                    // Returning here skips removing this key, the message-sign section and the
                    // final reset; the error state posted just above replaces the loading state.
                    return
                }
                // delete remaining saved state
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                if (sharedPrefs.contains("myPhotosList")) {
                    val editor = sharedPrefs.edit()
                    editor.remove("myPhotosList")
                    editor.apply()
                }
            }

            // CMS
            val myCMSList = PreferenceManager.getDefaultSharedPreferences(context)?.getString("myCMSList", "") ?: ""
            if (myCMSList.isNotEmpty()) {
                val localState = viewModel.mutableState.value
                if (localState?.loading != true)
                    viewModel.mutableState.postValue(FavoritesViewModel.UiState(true))
                loading = true
                val allItems = ArrayList<MapItem>()

                // refresh only when nothing is stored locally yet
                val mapRepository = viewModel.mapRepository
                // A refresh happens only when no "cms_other" items are stored and refreshItems
                // reports success; otherwise the stored list, possibly empty, is used.
                val cmsSigns = mapRepository.dao.getByType("cms_other")
                allItems.addAll(
                    if (cmsSigns.isEmpty() && mapRepository.refreshItems())
                        mapRepository.dao.getByType("cms_other")
                    else
                        cmsSigns
                )

                if (allItems.isNotEmpty()) {
                    for (piece in myCMSList.split(", ")) {
                        for (item in allItems) {
                            try {
                                // The first seven characters of each piece are dropped before
                                // comparing with the item name. A piece shorter than seven
                                // characters throws on substring, is caught, and so never matches
                                // any item.
                                if (piece.substring(7) == item.name) {
                                    item.isFavorite = true
                                    viewModel.mapRepository.addFavorite(item)
                                    break
                                }
                            } catch (e: Exception) {
                                // keep trying
                            }
                        }
                    }
                } else {
                    // unable to restore cms favs
                    viewModel.mutableState.postValue(FavoritesViewModel.UiState(false, "Unable to restore message sign favorites.\nCheck network connection and try again."))
                    return
                }

                // delete remaining saved state
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                if (sharedPrefs.contains("myCMSList")) {
                    val editor = sharedPrefs.edit()
                    editor.remove("myCMSList")
                    editor.apply()
                }
            }

            // Done, remove loading governor
            val localState = viewModel.mutableState.value
            // Only a run that posted loading clears it; if no key held data, nothing is posted.
            if (loading)
                viewModel.mutableState.postValue(FavoritesViewModel.UiState(false))
        }
    }
}
