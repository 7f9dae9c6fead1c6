// Stand-in for WorkManager's WorkDatabase.
package workimpl;

import model.SpecDao;

/**
 * Not Room-backed; always returns the same SpecDao instance.
 */
public final class WorkDatabase {
    private final SpecDao specs = new SpecDao();

    public SpecDao specDao() {
        return this.specs;
    }
}
