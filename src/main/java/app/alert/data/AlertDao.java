package app.alert.data;

/**
 * Data access for the alert table; implemented by AlertDaoImpl.
 */
public interface AlertDao {
    void insert(Alert alert);

    void delete(Alert alert);

    Alert findById(int id);
}
