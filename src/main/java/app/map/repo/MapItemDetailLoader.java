/*
 * Loads the detail record for one map item in a background task and publishes it, or an error
 * placeholder, to a LiveData. The item's type string picks which MapRepository loader runs, and
 * postValue hands the loader's result to detailData on the main thread. Any Exception from a
 * loader is caught, logged and turned into a Detail built from an empty string that carries a
 * user-facing message, so observers still get a value.
 */
package app.map.repo;

import android.util.Log;

import app.net.HttpClient;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.anko.AnkoAsyncContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MapItemDetailLoader extends Lambda<Unit> implements Function1<AnkoAsyncContext<MapRepository>, Unit> {
    public final MapRepository repository;
    public final MapItem item;
    public final MutableLiveData detailData;

    public MapItemDetailLoader(MapRepository repository, MapItem item, MutableLiveData detailData) {
        super(1);
        this.repository = repository;
        this.item = item;
        this.detailData = detailData;
    }

    @Override
    public Unit invoke(AnkoAsyncContext<MapRepository> receiver) {
        MapRepository.Detail detail;
        String message;
        try {
            MapItem item = this.item;
            String type;
            if (item != null) {
                type = item.type;
            } else {
                type = null;
            }
            // The null check comes first because a Java switch on a null String throws
            // NullPointerException; a null item skips the switch and, below, posts nothing.
            if (type != null) {
                // Each matching case posts its loader's result and returns at once, so the
                // fallback below runs only for types not listed here.
                switch (type) {
                    case "highway_info":
                        this.detailData.postValue(this.repository.loadHighwayDetail(this.item));
                        return Unit.INSTANCE;
                    case "ra_other":
                        this.detailData.postValue(this.repository.loadRestAreaDetail(this.item));
                        return Unit.INSTANCE;
                    case "cms_other":
                        this.detailData.postValue(this.repository.loadCmsDetail(this.item));
                        return Unit.INSTANCE;
                    case "road_closure":
                        this.detailData.postValue(this.repository.loadRoadClosureDetail(this.item));
                        return Unit.INSTANCE;
                    case "nms_other":
                        this.detailData.postValue(this.repository.loadMessageSignDetail(this.item));
                        return Unit.INSTANCE;
                    case "chain_control":
                        this.detailData.postValue(this.repository.loadChainControlDetail(this.item));
                        return Unit.INSTANCE;
                    default:
                        break;
                }
            }
            // Any other item is treated as a camera.
            MapItem current = this.item;
            if (current != null) {
                this.detailData.postValue(this.repository.loadDetail(current));
            }
            return Unit.INSTANCE;
        } catch (HttpClient.HttpStatusException e) {
            Log.e("MapRepository", new StringBuilder("Failed to load map item. ").append(e.getMessage()).toString());
            detail = new MapRepository.Detail("");
            message = "Unable to retrieve item details.\nCheck network connection and try again.";
        } catch (HttpClient.NetworkException e) {
            Log.e("MapRepository", new StringBuilder("Failed to load map item. ").append(e.getMessage()).toString());
            detail = new MapRepository.Detail("");
            message = "It looks like you're offline.\nCheck your connection and try again.";
        } catch (Exception e) {
            Log.e("MapRepository", new StringBuilder("Failed to load map item. ").append(e.getMessage()).toString());
            detail = new MapRepository.Detail("");
            message = "An unexpected error occurred.\nCheck your connection and try again.";
        }
        // Only the catch paths reach here, since every path through the try returns; the message
        // is attached to the empty Detail before it is posted.
        detail.setMessage(message);
        this.detailData.postValue(detail);
        return Unit.INSTANCE;
    }
}
