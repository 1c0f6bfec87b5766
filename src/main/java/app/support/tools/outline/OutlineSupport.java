package app.support.tools.outline;

/**
 * The helpers of app.tools.outline.support.OutlineSupport, under the name FavoriteIncidentsFragment
 * imports.
 */
public final class OutlineSupport extends app.tools.outline.support.OutlineSupport {
}
