/*
 * Holds the permission node strings the plugin checks: player command nodes under
 * simpleeco.command and admin nodes under simpleeco.admin. PermissionUtil uses these as keys,
 * mapping several command nodes to older names and using ADMIN, alone and with ".*", as fallbacks
 * for admin nodes.
 */
package tamir.simpleeco;

public final class PermissionNodes {
    /**
     * COMMAND_MENU and COMMAND_SHOP both fall back to the same older node, simpleeco.use, in
     * PermissionUtil.
     */
    public static final String COMMAND_MENU = "simpleeco.command.menu";
    public static final String COMMAND_SHOP = "simpleeco.command.shop";
    public static final String COMMAND_SELL = "simpleeco.command.sell";
    public static final String COMMAND_SELL_ALL = "simpleeco.command.sell.all";
    public static final String COMMAND_BALANCE = "simpleeco.command.balance";
    public static final String COMMAND_PAY = "simpleeco.command.pay";
    /**
     * COMMAND_PRICES falls back to simpleeco.sell, the same older node as COMMAND_SELL, so one
     * setting on it affects both.
     */
    public static final String COMMAND_PRICES = "simpleeco.command.prices";
    public static final String COMMAND_AUCTION = "simpleeco.command.auction";
    public static final String COMMAND_ORDERS = "simpleeco.command.orders";
    public static final String COMMAND_TEAM = "simpleeco.command.team";
    public static final String COMMAND_FRIEND = "simpleeco.command.friend";
    public static final String COMMAND_HOME = "simpleeco.command.home";
    public static final String COMMAND_TELEPORT = "simpleeco.command.tp";
    public static final String COMMAND_PROFILE = "simpleeco.command.profile";
    public static final String COMMAND_BANK = "simpleeco.command.bank";
    public static final String COMMAND_DAILY = "simpleeco.command.daily";
    public static final String COMMAND_HISTORY = "simpleeco.command.history";
    public static final String COMMAND_CURRENCY = "simpleeco.command.currency";

    /**
     * Checked by PermissionUtil.admin only after the specific admin node and the ADMIN ".*" form
     * are both unset.
     */
    public static final String ADMIN = "simpleeco.admin";
    public static final String ADMIN_BALANCE = "simpleeco.admin.balance";
    public static final String ADMIN_PRICES = "simpleeco.admin.prices";
    public static final String ADMIN_RELOAD = "simpleeco.admin.reload";
    public static final String ADMIN_RESET = "simpleeco.admin.reset";
    public static final String ADMIN_INFLATION = "simpleeco.admin.inflation";
    public static final String ADMIN_SHOPS = "simpleeco.admin.shops";
    public static final String ADMIN_BACKUP = "simpleeco.admin.backup";

    /**
     * Private constructor keeps the class a constant holder that cannot be instantiated.
     */
    private PermissionNodes() {}
}
