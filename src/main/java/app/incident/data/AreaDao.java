/*
 * Declares no operations; every area query is a method of AreaDaoImpl itself.
 */
package app.incident.data;

public interface AreaDao {
}
