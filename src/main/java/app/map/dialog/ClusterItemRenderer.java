/*
 * Sets how map items are drawn by the clustering library. Each item's type string picks a marker
 * icon and an anchor point. For some types, a flag value of 1 chooses between a primary and a
 * secondary icon. Whether a group is drawn as one cluster or as separate markers depends on a
 * minimum size read from the activity on every call, so a change there applies the next time
 * clusters render. All icons come in once through the constructor.
 */
package app.map.dialog;

import android.content.Context;

import com.teldarix.calroadreport.ui.map.MapActivity;

import app.map.repo.MapItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import kotlin.jvm.internal.Intrinsics;

public final class ClusterItemRenderer extends DefaultClusterRenderer<MapItem> {
    public final MapActivity mapActivity;

    /**
     * defaultIcon is used for the nv_cam, ca_cam and or_cam types, not for unknown types.
     */
    public final BitmapDescriptor defaultIcon;
    public final BitmapDescriptor travelCamIcon;
    public final BitmapDescriptor cmsIconPrimary;
    public final BitmapDescriptor cmsIconSecondary;
    public final BitmapDescriptor chainControlIcon;
    public final BitmapDescriptor highwayIcon;
    public final BitmapDescriptor raRoadIconPrimary;
    public final BitmapDescriptor raRoadIconSecondary;
    public final BitmapDescriptor roadClosureIconPrimary;
    public final BitmapDescriptor roadClosureIconSecondary;

    @Override
    public void onBeforeClusterItemRendered(MapItem mapItem, MarkerOptions markerOptions) {
        BitmapDescriptor icon;
        // The anchor is a fraction of the icon's width (U) and height (V), measured from its
        // top-left corner. A value of 0.5, 0.5 centres the icon on the item's position, while 0.5,
        // 0.8 puts the position near the icon's bottom.
        float anchorV;
        float anchorU;

        Intrinsics.checkNotNullParameter(mapItem, "item");
        Intrinsics.checkNotNullParameter(markerOptions, "markerOptions");

        // Pick the marker icon and anchor by item type
        String type = mapItem.type;
        // A switch on a String throws NullPointerException when type is null.
        switch (type) {
            case "chain_control":
                icon = chainControlIcon;
                anchorU = 0.5f;
                anchorV = 0.8f;
                break;
            case "cms_other":
                // A flag of 1 picks the primary icon; any other value, including 0, picks the
                // secondary one.
                icon = mapItem.flag == 1 ? cmsIconPrimary : cmsIconSecondary;
                anchorU = 0.7f;
                anchorV = 0.7f;
                break;
            case "travel_cam":
                icon = travelCamIcon;
                anchorU = 0.5f;
                anchorV = 0.5f;
                break;
            // nms_other is drawn exactly like cms_other, with the same icons and anchor.
            case "nms_other":
                icon = mapItem.flag == 1 ? cmsIconPrimary : cmsIconSecondary;
                anchorU = 0.7f;
                anchorV = 0.7f;
                break;
            case "nv_cam":
            case "ca_cam":
            case "or_cam":
                anchorU = 0.5f;
                anchorV = 0.5f;
                icon = defaultIcon;
                break;
            case "road_closure":
                icon = mapItem.flag == 1 ? roadClosureIconPrimary : roadClosureIconSecondary;
                anchorU = 0.5f;
                anchorV = 0.6f;
                break;
            case "highway_info":
                icon = highwayIcon;
                anchorU = 0.5f;
                anchorV = 0.5f;
                break;
            case "ra_other":
                icon = mapItem.flag == 1 ? raRoadIconPrimary : raRoadIconSecondary;
                anchorU = 0.5f;
                anchorV = 0.6f;
                break;
            // Any other type keeps the base renderer's default marker options, with no custom icon
            // or anchor.
            default:
                super.onBeforeClusterItemRendered(mapItem, markerOptions);
                return;
        }
        markerOptions.icon(icon);
        markerOptions.anchor(anchorU, anchorV);

        super.onBeforeClusterItemRendered(mapItem, markerOptions);
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<MapItem> cluster) {
        Intrinsics.checkNotNullParameter(cluster, "cluster");
        // True when cluster.getSize() is at least minClusterSize. For example, with a minimum of 4, a
        // value of 3 gives false and 4 gives true.
        return cluster.getSize() >= mapActivity.getMinClusterSize();
    }

    /**
     * The ten descriptors are only stored here; the context, map and cluster manager go to the
     * base renderer.
     */
    public ClusterItemRenderer(
            MapActivity mapActivity,
            BitmapDescriptor defaultIcon,
            BitmapDescriptor travelCamIcon,
            BitmapDescriptor cmsIconPrimary,
            BitmapDescriptor cmsIconSecondary,
            BitmapDescriptor chainControlIcon,
            BitmapDescriptor highwayIcon,
            BitmapDescriptor raRoadIconPrimary,
            BitmapDescriptor raRoadIconSecondary,
            BitmapDescriptor roadClosureIconPrimary,
            BitmapDescriptor roadClosureIconSecondary,
            Context context,
            GoogleMap googleMap,
            ClusterManager<MapItem> clusterManager
    ) {
        super(context, googleMap, clusterManager);
        this.mapActivity = mapActivity;
        this.defaultIcon = defaultIcon;
        this.travelCamIcon = travelCamIcon;
        this.cmsIconPrimary = cmsIconPrimary;
        this.cmsIconSecondary = cmsIconSecondary;
        this.chainControlIcon = chainControlIcon;
        this.highwayIcon = highwayIcon;
        this.raRoadIconPrimary = raRoadIconPrimary;
        this.raRoadIconSecondary = raRoadIconSecondary;
        this.roadClosureIconPrimary = roadClosureIconPrimary;
        this.roadClosureIconSecondary = roadClosureIconSecondary;
    }
}
