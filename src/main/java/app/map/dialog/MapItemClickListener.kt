/*
 * Routes clicks from the map item sheet to its fragment using an action code fixed at
 * construction. Codes 0 and 3 dismiss the sheet, 1 toggles the favorite, 2 reloads the details,
 * and 4 opens the map screen with the item attached.
 */
package app.map.dialog

import android.content.Intent
import android.view.View
import com.teldarix.calroadreport.ui.map.MapActivity

class MapItemClickListener(private val action: Int, private val fragment: MapItemDialogFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0, 3 -> {
                fragment.dismiss()
            }
            1 -> {
                fragment.mapItem?.let {
                    // The flag is flipped before the icon refresh and the repository call, so both
                    // see the new state. With a null item the click does nothing.
                    it.isFavorite = !it.isFavorite
                    fragment.updateFavoriteIcon()
                    if (it.isFavorite) {
                        fragment.mapRepository.addFavorite(it)
                    } else {
                        fragment.mapRepository.removeFavorite(it)
                    }
                }
            }
            2 -> {
                fragment.loadMapItem()
            }
            4 -> {
                val intent = Intent(fragment.requireContext(), MapActivity::class.java)
                intent.putExtra("mapItem", fragment.mapItem)
                fragment.startActivity(intent)
            }

            else -> {throw NullPointerException()}
        }
    }
}
