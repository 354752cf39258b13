/*
 * Holds one team: id, display name, leader UUID, lists of members and invites, roles per member, a
 * bank amount, a color code and an optional home. fix replaces null or blank fields with defaults
 * but leaves bank and home as they are. A blank name falls back to the id.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamData {
    public String id = "team";
    public String name = "Team";
    public String leaderUuid = "";
    public List<String> members = new ArrayList<>();
    public Map<String, String> roles = new HashMap<>();
    public List<String> invites = new ArrayList<>();
    public long bank = 0L;
    public String color = "§b";
    public HomePosition home;

    public void fix() {
        if (id == null || id.isBlank()) id = "team";
        if (name == null || name.isBlank()) name = id;
        if (leaderUuid == null) leaderUuid = "";
        if (members == null) members = new ArrayList<>();
        if (roles == null) roles = new HashMap<>();
        if (invites == null) invites = new ArrayList<>();
        if (color == null || color.isBlank()) color = "§b";
    }

    public boolean canInvite(String uuid) {
        // Only the leader or a member whose role is exactly "owner" may invite. This relies on
        // roles being non-null, which fix ensures.
        return uuid != null && (uuid.equals(leaderUuid) || "owner".equals(roles.get(uuid)));
    }
}
