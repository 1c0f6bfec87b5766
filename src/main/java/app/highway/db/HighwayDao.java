package app.highway.db;

/**
 * Declares no methods; the queries exist only on HighwayDaoImpl.
 */
public interface HighwayDao {
}
