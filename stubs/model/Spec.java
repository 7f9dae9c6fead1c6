// Stand-in for WorkManager's WorkSpec: an id and the constraint keys it needs.
package model;

import java.util.Set;

import app.routing.RouteSpec;

public class Spec extends RouteSpec {
    public Spec(String id, Set<String> keys) {
        super(id, keys);
    }
}
