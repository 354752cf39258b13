// Stand-in for the Paper server (the real server is not served here): plug-in loading, events, commands, scheduler, services, console driver.
package org.bukkit.craftbukkit;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarFile;
import java.util.logging.*;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.milkbowl.vault.economy.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.bukkit.scoreboard.*;

/**
 * The server with its plugin manager, scheduler, services and scoreboard manager. {@link #start} loads one plug-in
 * (a jar, or a directory with plugin.yml and classes); {@link #run} performs one driver line and returns what it
 * printed; {@link #main} reads driver lines from standard input.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler, ServicesManager, ScoreboardManager {
    private final Path dir;
    private final boolean echo;
    private final StringBuilder printed = new StringBuilder();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Material> blocks = new HashMap<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<RegisteredServiceProvider<?>> services = new ArrayList<>();
    private final Scoreboard mainBoard = new StandInScoreboard();
    private final Console console = new Console();
    private final Logger logger;
    private URLClassLoader loader;
    private JavaPlugin plugin;
    private Thread mainThread = Thread.currentThread();
    private long tick;
    private int taskIds;
    private boolean stopped;

    private StandInServer(Path dir, boolean echo) {
        this.dir = dir.toAbsolutePath().normalize();
        this.echo = echo;
        logger = logger("Server");
        for (String w : new String[]{"world", "world_nether", "world_the_end"}) worlds.add(new StandInWorld(w));
    }

    /**
     * Stops a stand-in still running, then starts one in serverDir (data folder serverDir/plugins/NAME) with the plug-in
     * at {@code plugin}: a jar, or a directory with plugin.yml and the classes, loaded with the context class loader as
     * parent so that a test and the plug-in share classes. Vault and PlaceholderAPI are present when asked.
     */
    public static StandInServer start(Path serverDir, Path plugin, boolean vault, boolean papi) { return start(serverDir, plugin, vault, papi, false); }

    /** With {@code echo}, what is printed also goes to stdout (log lines to stderr). */
    public static StandInServer start(Path serverDir, Path plugin, boolean vault, boolean papi, boolean echo) {
        if (Bukkit.getServer() instanceof StandInServer old) old.stop();
        StandInServer s = new StandInServer(serverDir, echo);
        Bukkit.setServer(s);
        try {
            Files.createDirectories(s.dir.resolve("plugins"));
            if (vault) s.add(new JavaPlugin() {}, new PluginDescriptionFile("Vault", "1.7.3", "net.milkbowl.vault.Vault"));
            if (papi) s.add(new JavaPlugin() {}, new PluginDescriptionFile("PlaceholderAPI", "2.11.6", "me.clip.placeholderapi.PlaceholderAPIPlugin"));
            s.plugin = s.load(plugin);
            // Plug-ins are enabled in the order added: Vault, then PlaceholderAPI, then the loaded
            // one. The depend and softdepend keys of plugin.yml are not read, whereas Bukkit
            // orders loading by them.
            for (Plugin p : s.plugins.values()) {
                try {
                    // No PluginEnableEvent is fired after a plug-in is enabled here, unlike
                    // Bukkit's plugin manager.
                    call(p, "setEnabled", true);
                } catch (Exception e) {
                    s.logger.log(Level.SEVERE, "Error occurred while enabling " + p.getDescription().getFullName() + " (Is it up to date?)", cause(e));
                    s.disablePlugin(p);
                }
            }
        } catch (Exception e) {
            s.stop();
            throw new IllegalStateException("Could not load " + plugin + ": " + e, e);
        }
        return s;
    }

    private JavaPlugin load(Path source) throws Exception {
        PluginDescriptionFile desc;
        if (Files.isDirectory(source)) {
            try (InputStream in = Files.newInputStream(source.resolve("plugin.yml"))) { desc = new PluginDescriptionFile(in); }
        } else {
            try (JarFile jar = new JarFile(source.toFile()); InputStream in = jar.getInputStream(Objects.requireNonNull(jar.getJarEntry("plugin.yml"), "no plugin.yml"))) {
                desc = new PluginDescriptionFile(in);
            }
        }
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        loader = new URLClassLoader(new URL[]{source.toUri().toURL()}, parent != null ? parent : getClass().getClassLoader());
        JavaPlugin p = Class.forName(desc.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        add(p, desc);
        Constructor<PluginCommand> make = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        make.setAccessible(true);
        for (Map.Entry<String, Map<String, Object>> e : desc.getCommands().entrySet()) {
            PluginCommand cmd = make.newInstance(e.getKey(), p);
            Map<String, Object> m = e.getValue();
            if (m.get("usage") != null) cmd.setUsage(m.get("usage").toString());
            List<String> labels = new ArrayList<>(List.of(cmd.getName().toLowerCase()));
            if (m.get("aliases") instanceof List<?> l) l.forEach(a -> labels.add(a.toString().toLowerCase()));
            else if (m.get("aliases") != null) labels.add(m.get("aliases").toString().toLowerCase());
            commands.put(labels.get(0), cmd);
            for (String label : labels) {
                commands.putIfAbsent(label, cmd);
                commands.put(desc.getName().toLowerCase() + ":" + label, cmd);
            }
        }
        p.onLoad();
        return p;
    }

    private void add(JavaPlugin p, PluginDescriptionFile desc) throws Exception {
        call(p, "init", this, desc, dir.resolve("plugins").resolve(desc.getName()).toFile(), logger(desc.getName()));
        plugins.put(desc.getName(), p);
    }

    /** Performs one driver line on this thread, the main thread, and returns what it printed. */
    public synchronized String run(String line) {
        mainThread = Thread.currentThread();
        int from = printed.length();
        try {
            perform(line.stripLeading());
        } catch (RuntimeException e) {
            out("error: " + (e.getMessage() == null ? e : e.getMessage()));
        }
        return printed.substring(from);
    }

    public synchronized void stop() {
        if (stopped) return;
        stopped = true;
        mainThread = Thread.currentThread();
        players.values().stream().filter(p -> p.online).toList().forEach(this::quit);
        List<Plugin> all = new ArrayList<>(plugins.values());
        Collections.reverse(all);
        all.forEach(this::disablePlugin);
        players.values().forEach(p -> p.online = false);
        HandlerList.unregisterAll();
        PlaceholderAPI.EXPANSIONS.clear();
        try { if (loader != null) loader.close(); } catch (IOException ignored) {}
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    /** The loaded plug-in. */
    public JavaPlugin plugin() { return plugin; }
    /** The player of that name, online or not; null when the name is unknown here. */
    public StandInPlayer player(String name) { return players.get(name.toLowerCase()); }
    /** Everything printed since the start (the console driver forgets it after each line). */
    public synchronized String output() { return printed.toString(); }

    public static void main(String[] args) throws IOException {
        Path dir = Path.of("server"), jar = null;
        boolean vault = true, papi = true, bad = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir") && i + 1 < args.length) dir = Path.of(args[++i]);
            else if (args[i].equals("--no-vault")) vault = false;
            else if (args[i].equals("--no-papi")) papi = false;
            else if (jar == null && !args[i].startsWith("-")) jar = Path.of(args[i]);
            else bad = true;
        }
        if (bad || jar == null || !Files.exists(jar)) {
            System.err.println("usage: java -jar simpleeco-stubs-1.0.0-server.jar [--dir PATH] [--no-vault] [--no-papi] PLUGIN.jar");
            System.exit(2);
        }
        StandInServer s = start(dir, jar, vault, papi, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !s.stopped && (line = in.readLine()) != null; s.printed.setLength(0)) s.run(line);
        s.stop();
        System.exit(0);
    }

    // --- the driver's lines

    private void perform(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] t = line.split("\\s+");
        switch (t[0]) {
            case "join" -> join(arg(t, 1), t.length > 2 && t[2].equals("op"));
            case "quit" -> quit(online(arg(t, 1)));
            case "console" -> dispatchCommand(console, rest(line, 1).replaceFirst("^/", ""));
            case "perm" -> {
                if (!arg(t, 3).matches("true|false")) throw new IllegalArgumentException("perm NAME NODE true|false");
                record(t[1]).setPermission(t[2], Boolean.parseBoolean(t[3]));
            }
            case "tick" -> tick(t.length > 1 ? Integer.parseInt(t[1]) : 1);
            case "vault" -> vault(arg(t, 1), getOfflinePlayer(arg(t, 2)), t.length > 3 ? Double.parseDouble(t[3]) : 0);
            case "papi" -> {
                if (!isPluginEnabled("PlaceholderAPI")) throw new IllegalStateException("PlaceholderAPI is not on this server");
                out(PlaceholderAPI.setPlaceholders(getOfflinePlayer(arg(t, 1)), rest(line, 2)));
            }
            case "stop" -> stop();
            default -> act(online(t[0]), arg(t, 1), t, line);
        }
    }

    private void act(StandInPlayer p, String act, String[] t, String line) {
        if (act.startsWith("/")) { p.performCommand(rest(line, 1).substring(1)); return; }
        switch (act) {
            case "chat" -> chat(p, rest(line, 2).strip());
            case "hand" -> p.getInventory().setItemInMainHand(stack(arg(t, 2), t));
            case "give" -> {
                ItemStack s = stack(arg(t, 2), t);
                int left = s == null ? 0 : p.getInventory().addItem(s).values().stream().mapToInt(ItemStack::getAmount).sum();
                if (left > 0) out("inventory full: " + left + " not given");
            }
            case "tab" -> { // NAME tab /command args: what pressing Tab suggests for the last (maybe empty) word
                String[] words = rest(line, 2).replaceFirst("^/", "").split(" ", -1);
                PluginCommand cmd = getPluginCommand(words[0]);
                if (cmd == null) throw new IllegalArgumentException("no command /" + words[0]);
                List<String> offered = cmd.tabComplete(p, words[0], Arrays.copyOfRange(words, 1, words.length));
                out(offered == null || offered.isEmpty() ? "(none)" : String.join(" ", offered));
            }
            case "inv" -> {
                int n = 0;
                for (int i = 0; i < 41; i++) n += slot(i, p.getInventory().getItem(i), false);
                if (!p.getItemOnCursor().isEmpty()) out("cursor " + p.getItemOnCursor().getType().getKey() + " x" + p.getItemOnCursor().getAmount());
                else if (n == 0) out("(empty)");
            }
            case "view" -> {
                Inventory top = menu(p).getTopInventory();
                out(strip(menu(p).getTitle()));
                for (int i = 0; i < top.getSize(); i++) slot(i, top.getItem(i), true);
            }
            case "click", "shiftclick" -> click(p, menu(p), Integer.parseInt(arg(t, 2)), act.equals("click") ? ClickType.LEFT : ClickType.SHIFT_LEFT);
            case "drag" -> drag(p, menu(p), Arrays.stream(t, 2, t.length).map(Integer::parseInt).toList());
            case "close" -> p.closeInventory();
            case "sidebar" -> {
                List<String> lines = ((StandInScoreboard) p.getScoreboard()).sidebarLines();
                if (lines.isEmpty()) out("(no sidebar)");
                lines.forEach(l -> out(strip(l)));
            }
            case "barrel" -> {
                Location at = p.getLocation().add(1, 0, 0);
                blocks.put(key(at.getWorld(), at.getBlockX(), at.getBlockY(), at.getBlockZ()), Material.BARREL);
                boolean was = p.isSneaking();
                p.setSneaking(t.length > 2 && t[2].equals("sneak"));
                try {
                    callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, at.getWorld().getBlockAt(at.getBlockX(), at.getBlockY(), at.getBlockZ()), EquipmentSlot.HAND));
                } finally {
                    p.setSneaking(was);
                }
            }
            case "move" -> {
                World w = t.length > 5 ? getWorld(t[5]) : p.getWorld();
                if (w == null) throw new IllegalArgumentException("no world named " + t[5]);
                p.teleport(new Location(w, Double.parseDouble(arg(t, 2)), Double.parseDouble(arg(t, 3)), Double.parseDouble(arg(t, 4))));
            }
            case "where" -> { Location l = p.getLocation(); out(l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ()); }
            default -> throw new IllegalArgumentException("unknown action '" + act + "'");
        }
    }

    /** Brings NAME online (as op when asked) and fires PlayerJoinEvent. */
    public StandInPlayer join(String name, boolean op) {
        StandInPlayer p = record(name);
        if (p.online) throw new IllegalStateException(p.getName() + " is already online");
        if (op) p.setOp(true);
        p.online = true;
        PlayerJoinEvent e = new PlayerJoinEvent(p, "§e" + p.getName() + " joined the game");
        // Only PlayerJoinEvent is fired, so the login events a server fires before it, such as
        // AsyncPlayerPreLoginEvent and PlayerLoginEvent, never run here.
        callEvent(e);
        p.played = true;
        if (e.getJoinMessage() != null) out("[server] " + strip(e.getJoinMessage()));
        return p;
    }

    /** Fires PlayerQuitEvent, closes the open menu (InventoryCloseEvent), then takes the player offline. */
    public void quit(StandInPlayer p) {
        PlayerQuitEvent e = new PlayerQuitEvent(p, "§e" + p.getName() + " left the game");
        callEvent(e);
        p.closeInventory();
        p.online = false;
        if (e.getQuitMessage() != null) out("[server] " + strip(e.getQuitMessage()));
    }

    /** Fires AsyncPlayerChatEvent on this thread; unless cancelled, each recipient gets the formatted line. */
    public void chat(StandInPlayer p, String message) {
        // Paper fires this event from a chat thread with the asynchronous flag set. Here it is
        // built as synchronous and runs on the calling thread, so callEvent's thread check passes.
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(false, p, message, new LinkedHashSet<>(getOnlinePlayers()));
        callEvent(e);
        if (!e.isCancelled()) for (Player r : e.getRecipients()) r.sendMessage(String.format(e.getFormat(), p.getName(), e.getMessage()));
    }

    private void click(StandInPlayer p, InventoryView v, int raw, ClickType type) {
        InventoryClickEvent e = new InventoryClickEvent(v, raw, type);
        callEvent(e);
        Inventory inv = e.getClickedInventory();
        if (e.isCancelled() || inv == null) return;
        ItemStack item = inv.getItem(e.getSlot()), cur = p.getItemOnCursor();
        if (type.isShiftClick()) {
            // Shift-click here just calls addItem on the other inventory, filling similar and then
            // empty slots from the lowest index, while vanilla chooses the slot range and
            // direction by menu type.
            if (item != null) inv.setItem(e.getSlot(), (inv == v.getTopInventory() ? v.getBottomInventory() : v.getTopInventory()).addItem(item).get(0));
        } else if (item != null && item.isSimilar(cur)) {
            int move = Math.max(0, Math.min(cur.getAmount(), Math.min(item.getMaxStackSize(), inv.getMaxStackSize()) - item.getAmount()));
            item.setAmount(item.getAmount() + move);
            cur.setAmount(cur.getAmount() - move);
            p.setItemOnCursor(cur);
        } else {
            inv.setItem(e.getSlot(), cur);
            p.setItemOnCursor(item);
        }
    }

    /** Spreads the cursor stack evenly over empty or similar raw slots; the rest stays on the cursor. */
    private void drag(StandInPlayer p, InventoryView v, List<Integer> raws) {
        ItemStack cur = p.getItemOnCursor();
        if (raws.isEmpty()) throw new IllegalArgumentException("drag SLOT...");
        int each = cur.getAmount() / raws.size(), left = cur.getAmount();
        if (each == 0) throw new IllegalStateException("not enough on the cursor to drag over " + raws.size() + " slots");
        Map<Integer, ItemStack> added = new LinkedHashMap<>();
        for (int raw : raws) {
            if (v.getInventory(raw) == null) throw new IllegalArgumentException("no raw slot " + raw);
            ItemStack old = v.getItem(raw), s = cur.clone();
            int have = old == null ? 0 : old.getAmount(), put = Math.min(each, cur.getMaxStackSize() - have);
            if (old != null && !old.isSimilar(cur) || put <= 0) continue;
            s.setAmount(have + put);
            added.put(raw, s);
            left -= put;
        }
        ItemStack after = cur.clone();
        after.setAmount(left);
        InventoryDragEvent e = new InventoryDragEvent(v, left > 0 ? after : null, added);
        callEvent(e);
        if (e.isCancelled()) return;
        added.forEach(v::setItem);
        p.setItemOnCursor(e.getCursor());
    }

    private void vault(String what, OfflinePlayer who, double amount) {
        if (!isPluginEnabled("Vault")) throw new IllegalStateException("Vault is not on this server");
        Economy eco = load(Economy.class);
        if (eco == null) throw new IllegalStateException("no Economy is registered with Vault");
        switch (what) {
            case "balance" -> out(String.valueOf(eco.getBalance(who)));
            case "has" -> out(String.valueOf(eco.has(who, amount)));
            case "deposit", "withdraw" -> {
                EconomyResponse r = what.equals("deposit") ? eco.depositPlayer(who, amount) : eco.withdrawPlayer(who, amount);
                out("success=" + r.transactionSuccess() + " amount=" + r.amount + " balance=" + r.balance + (r.errorMessage == null ? "" : " error=" + r.errorMessage));
            }
            default -> throw new IllegalArgumentException("vault balance|has|deposit|withdraw NAME [AMOUNT]");
        }
    }

    private int slot(int slot, ItemStack s, boolean meta) {
        if (s == null) return 0;
        StringBuilder b = new StringBuilder(slot + " " + s.getType().getKey() + " x" + s.getAmount());
        ItemMeta m = meta ? s.getItemMeta() : null;
        if (m != null && m.hasDisplayName()) b.append(" \"").append(strip(m.getDisplayName())).append('"');
        if (m != null && m.hasLore()) m.getLore().forEach(l -> b.append(" | ").append(strip(l)));
        out(b.toString());
        return 1;
    }

    private static ItemStack stack(String material, String[] t) {
        Material m = Material.matchMaterial(material);
        if (m == null) throw new IllegalArgumentException("unknown material " + material);
        int n = t.length > 3 ? Integer.parseInt(t[3]) : 1;
        return m.isAir() || n <= 0 ? null : new ItemStack(m, n);
    }
    private static InventoryView menu(StandInPlayer p) {
        if (p.openMenu() == null) throw new IllegalStateException(p.getName() + " has no menu open");
        return p.openMenu();
    }
    private StandInPlayer online(String name) {
        StandInPlayer p = player(name);
        if (p == null || !p.online) throw new IllegalStateException(p == null ? "unknown action or player '" + name + "'" : name + " is not online");
        return p;
    }
    private StandInPlayer record(String name) {
        if (!name.matches("\\w{1,16}")) throw new IllegalArgumentException("not a player name: " + name);
        return players.computeIfAbsent(name.toLowerCase(), k -> new StandInPlayer(this, name));
    }
    private static String arg(String[] t, int i) {
        if (i >= t.length) throw new IllegalArgumentException("missing argument(s) after " + t[i - 1]);
        return t[i];
    }
    private static String rest(String line, int skip) { String[] p = line.split("\\s+", skip + 1); return p.length > skip ? p[skip] : ""; }
    /** Removes § colour and format codes. */
    public static String strip(String s) { return s.replaceAll("§.?", ""); }

    synchronized void out(String line) {
        printed.append(line).append('\n');
        if (echo) System.out.println(line);
    }

    /** A plug-in's logger: "[NAME] message" into what is printed (stderr in the console driver). */
    private Logger logger(String name) {
        Logger l = new Logger(name, null) {};
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String text = "[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + new SimpleFormatter().formatMessage(r)
                        + (r.getThrown() == null ? "" : "\n  " + r.getThrown());
                synchronized (StandInServer.this) { printed.append(text).append('\n'); }
                if (echo || r.getThrown() != null) System.err.println(text);
                if (r.getThrown() != null) r.getThrown().printStackTrace();
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return l;
    }

    private static void call(Object target, String name, Object... args) throws Exception {
        for (Method m : JavaPlugin.class.getDeclaredMethods()) {
            if (!m.getName().equals(name)) continue;
            m.setAccessible(true);
            m.invoke(target, args);
            return;
        }
    }
    private static Throwable cause(Throwable t) { return t instanceof InvocationTargetException i ? i.getCause() : t; }

    // --- Server

    @Override public Collection<? extends Player> getOnlinePlayers() { return players.values().stream().filter(p -> p.online).toList(); }
    @Override public Player getPlayer(UUID id) { return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }
    @Override public Player getPlayerExact(String name) { StandInPlayer p = player(name); return p != null && p.online ? p : null; }
    @Override public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer p = player(name);
        return p != null ? p : new Unknown(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }
    @Override public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    @Override public List<World> getWorlds() { return List.copyOf(worlds); }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public ServicesManager getServicesManager() { return this; }
    @Override public ScoreboardManager getScoreboardManager() { return this; }
    @Override public Scoreboard getMainScoreboard() { return mainBoard; }
    @Override public Scoreboard getNewScoreboard() { return new StandInScoreboard(); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new StandInInventory(owner, size, title);
    }
    /**
     * The main thread is whichever thread last called run, tick or stop, while a real server has
     * one fixed server thread.
     */
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Runs a command line (without the slash) as if typed; an unknown label gets Paper's answer. */
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.strip().split(" ");
        String label = parts[0].toLowerCase();
        PluginCommand cmd = getPluginCommand(label);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            cmd.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + cmd.getPlugin().getDescription().getFullName(), e);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    // --- PluginManager

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public boolean isPluginEnabled(String name) { return plugins.containsKey(name) && plugins.get(name).isEnabled(); }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.isBridge()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException(plugin.getName() + " attempted to register an invalid EventHandler method signature " + m);
            m.setAccessible(true);
            HandlerList.registered().add(new HandlerList.Registered(listener, m, h, plugin));
        }
    }

    /** Runs the handlers taking this event, LOWEST to MONITOR; ignoreCancelled ones are skipped once it is cancelled. */
    @Override public void callEvent(Event event) {
        if (event.isAsynchronous() == isPrimaryThread()) throw new IllegalStateException(event.getEventName() + " may only be triggered " + (event.isAsynchronous() ? "asynchronously." : "synchronously."));
        List<HandlerList.Registered> hs;
        synchronized (HandlerList.registered()) {
            hs = HandlerList.registered().stream().filter(r -> r.method().getParameterTypes()[0].isInstance(event))
                    .sorted(Comparator.comparing(r -> r.handler().priority())).toList();
        }
        for (HandlerList.Registered r : hs) {
            if (!r.plugin().isEnabled() || r.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method().invoke(r.listener(), event);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.plugin().getDescription().getFullName(), cause(e));
            }
        }
    }

    @Override public void disablePlugin(Plugin p) {
        if (!p.isEnabled()) return;
        try {
            // Disabling fires no PluginDisableEvent here, unlike Bukkit's plugin manager.
            call(p, "setEnabled", false);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + p.getDescription().getFullName(), cause(e));
        }
        cancelTasks(p);
        unregisterAll(p);
        HandlerList.unregisterAll(p);
    }

    // --- BukkitScheduler

    private final class Task implements BukkitTask {
        final int id = ++taskIds;
        final Plugin owner;
        final Runnable body;
        final long period;
        long next;
        boolean cancelled;

        Task(Plugin owner, Runnable body, long delay, long period) {
            if (!owner.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
            this.owner = owner; this.body = Objects.requireNonNull(body); this.period = period;
            next = tick + Math.max(1, delay);
            tasks.add(this);
        }
    }

    /**
     * Time moves only when a caller asks for ticks, while a real server ticks on its own, twenty
     * times a second at full speed.
     */
    public synchronized void tick(int n) {
        mainThread = Thread.currentThread();
        for (int i = 0; i < n && !stopped; i++) {
            tick++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.cancelled || t.next > tick) continue;
                if (t.period > 0) t.next = tick + t.period; else t.cancelled = true;
                // Only RuntimeException is caught and logged, so an Error from a task escapes
                // tick, whereas CraftScheduler catches any Throwable.
                try {
                    t.body.run();
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getDescription().getFullName() + " generated an exception", e);
                }
            }
            tasks.removeIf(t -> t.cancelled);
        }
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return new Task(plugin, task, 0, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return new Task(plugin, task, delay, Math.max(1, period)); }
    @Override public void cancelTasks(Plugin plugin) { tasks.forEach(t -> t.cancelled |= t.owner == plugin); }

    // --- ServicesManager

    @Override public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // No ServiceRegisterEvent is fired here, and unregister fires no ServiceUnregisterEvent,
        // unlike Bukkit's services manager.
        services.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        services.sort(null);
    }
    @Override public void unregisterAll(Plugin plugin) { services.removeIf(r -> r.getPlugin() == plugin); }
    @Override public void unregister(Object provider) { services.removeIf(r -> r.getProvider() == provider); }
    @Override public <T> T load(Class<T> service) { RegisteredServiceProvider<T> r = getRegistration(service); return r == null ? null : r.getProvider(); }
    @SuppressWarnings("unchecked")
    @Override public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.stream().filter(r -> r.getService() == service).findFirst().orElse(null);
    }

    // --- worlds, console, unknown names

    private static String key(World w, int x, int y, int z) { return w.getName() + " " + x + " " + y + " " + z; }

    private final class StandInWorld implements World {
        final String name;
        StandInWorld(String name) { this.name = name; }
        @Override public String getName() { return name; }
        /**
         * Every world has the same fixed spawn point here, rather than one stored per world as on
         * a server.
         */
        @Override public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
        @Override public Block getBlockAt(int x, int y, int z) {
            return new Block() {
                // Every block is AIR unless the driver's barrel action put a barrel there, so
                // there is no terrain, and the Block offers only its type.
                @Override public Material getType() { return blocks.getOrDefault(key(StandInWorld.this, x, y, z), Material.AIR); }
            };
        }
        @Override public String toString() { return "World{" + name + "}"; }
    }

    /** The server console: op with every permission; prints "[console] text". */
    private final class Console implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { out("[console] " + strip(message)); }
        @Override public void sendMessage(Component message) { sendMessage(LegacyComponentSerializer.legacySection().serialize(message)); }
        @SuppressWarnings("deprecation") @Override public void sendMessage(Identity source, Component message, MessageType type) { sendMessage(message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean isOp() { return true; }
        @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
        @Override public boolean isPermissionSet(String name) { return false; }
        /**
         * Every node is granted here, while Bukkit's console, though op, is still refused a
         * permission whose declared default is false or not-op.
         */
        @Override public boolean hasPermission(String name) { return true; }
    }

    private record Unknown(String getName, UUID getUniqueId) implements OfflinePlayer {
        @Override public boolean isOnline() { return false; }
        @Override public Player getPlayer() { return null; }
        @Override public boolean hasPlayedBefore() { return false; }
    }
}
