package app.map.dialog;

import android.content.Context;

import com.teldarix.calroadreport.ui.map.MapActivity;

import app.map.repo.MapItem;

/**
 * Picks a per-type marker icon and anchor for each map item, and decides when a group of items is
 * drawn as a cluster.
 */
public final class ClusterItemRenderer extends c.c.e.a.b.e.b {
    public final MapActivity mapActivity;

    public final c.c.b.a.h.i.a defaultIcon;
    public final c.c.b.a.h.i.a travelCamIcon;
    public final c.c.b.a.h.i.a cmsIconPrimary;
    public final c.c.b.a.h.i.a cmsIconSecondary;
    public final c.c.b.a.h.i.a chainControlIcon;
    public final c.c.b.a.h.i.a highwayIcon;
    public final c.c.b.a.h.i.a raRoadIconPrimary;
    public final c.c.b.a.h.i.a raRoadIconSecondary;
    public final c.c.b.a.h.i.a roadClosureIconPrimary;
    public final c.c.b.a.h.i.a roadClosureIconSecondary;

    @Override
    public void l(c.c.e.a.b.b clusterItem, c.c.b.a.h.i.c_2 markerOptions) {
        c.c.b.a.h.i.a icon;
        float anchorV;
        float anchorU;

        MapItem mapItem = (MapItem) clusterItem;
        g.j.b.f_2.e(mapItem, "item");
        g.j.b.f_2.e(markerOptions, "markerOptions");

        // Pick the marker icon and anchor by item type
        String type = mapItem.type;
        // A null type throws NullPointerException here. Unlisted types take the default branch,
        // which leaves markerOptions as passed in and returns before any icon is set.
        switch (type) {
            case "chain_control":
                icon = chainControlIcon;
                // anchorU and anchorV are fractions of the icon's width and height. For example,
                // 0.5 and 0.8 place the map point centred across and 80% of the way down.
                anchorU = 0.5f;
                anchorV = 0.8f;
                break;
            case "cms_other":
                // Only flag 1 picks the primary icon; any other value, including 0, picks the
                // secondary. nms_other uses this same icon pair and anchor.
                icon = mapItem.flag == 1 ? cmsIconPrimary : cmsIconSecondary;
                anchorU = 0.7f;
                anchorV = 0.7f;
                break;
            case "travel_cam":
                icon = travelCamIcon;
                anchorU = 0.5f;
                anchorV = 0.5f;
                break;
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
            default:
                super.l(mapItem, markerOptions);
                return;
        }
        // Only listed types reach this line, so icon and both anchors are always assigned here.
        markerOptions.h = icon;
        markerOptions.i = anchorU;
        markerOptions.j = anchorV;

        super.l(mapItem, markerOptions);
    }

    @Override
    public boolean m(c.c.e.a.b.a cluster) {
        g.j.b.f_2.e(cluster, "cluster");
        // True when cluster.c() is at least minClusterSize. For example, with a minimum of 4, a
        // value of 3 gives false and 4 gives true.
        return cluster.c() >= mapActivity.minClusterSize;
    }

    public ClusterItemRenderer(
            MapActivity mapActivity,
            c.c.b.a.h.i.a defaultIcon,
            c.c.b.a.h.i.a travelCamIcon,
            c.c.b.a.h.i.a cmsIconPrimary,
            c.c.b.a.h.i.a cmsIconSecondary,
            c.c.b.a.h.i.a chainControlIcon,
            c.c.b.a.h.i.a highwayIcon,
            c.c.b.a.h.i.a raRoadIconPrimary,
            c.c.b.a.h.i.a raRoadIconSecondary,
            c.c.b.a.h.i.a roadClosureIconPrimary,
            c.c.b.a.h.i.a roadClosureIconSecondary,
            Context context,
            c.c.b.a.h.b googleMap,
            c.c.e.a.b.c_2 clusterManager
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
