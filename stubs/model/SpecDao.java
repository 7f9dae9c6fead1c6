// Stand-in for WorkManager's WorkSpecDao: stores work specs by id.
package model;

import java.util.concurrent.ConcurrentHashMap;

public final class SpecDao {
    private final ConcurrentHashMap<String, Spec> specs = new ConcurrentHashMap<>();

    public void insert(Spec spec) {
        this.specs.put(spec.getId(), spec);
    }

    public Spec findSpec(String id) {
        return this.specs.get(id);
    }
}
