/*
 * Holds the sidebar title; fix restores the default when the title is null or blank.
 */
package tamir.simpleeco;

public class SidebarConfig {
    public String title = "§6§lSimple Eco";

    public void fix() {
        if (title == null || title.isBlank()) title = "§6§lSimple Eco";
    }
}
