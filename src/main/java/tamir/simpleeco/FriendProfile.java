/*
 * A player's friend list and pending requests, as UUID or name strings. fix restores null lists
 * and strips null or blank entries but keeps duplicates.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.List;

public class FriendProfile {
    public List<String> friends = new ArrayList<>();
    public List<String> requests = new ArrayList<>();

    public void fix() {
        if (friends == null)
            friends = new ArrayList<>();
        if (requests == null)
            requests = new ArrayList<>();
        friends.removeIf(value -> value == null || value.isBlank());
        requests.removeIf(value -> value == null || value.isBlank());
    }
}
