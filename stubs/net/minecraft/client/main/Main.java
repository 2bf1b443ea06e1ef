// Stand-in for Minecraft 1.21.1 (not Mojang's code): the launcher. It does the host's part for the mods
// on the class path: loads them as NeoForge does, runs the integrated server and the client in one
// process at 20 ticks a second, and takes the player's hands and screen from the console.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;

public class Main {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final BlockPos JUKEBOX_POS = new BlockPos(0, 64, 0);
    /** Every line that the game printed: chat, command output and the sound engine's lines. */
    public static final List<String> OUT = new CopyOnWriteArrayList<>();

    private static final InputStream STDIN = new FileInputStream(FileDescriptor.in);
    private static final Queue<Runnable> ACTIONS = new ConcurrentLinkedQueue<>();
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final Map<Path, Long> CONFIG_TIMES = new HashMap<>();
    private static MinecraftServer server;
    private static ServerPlayer serverPlayer;
    private static volatile int ticks;

    /**
     * Drives the game from console lines instead of parsing launch options and opening a window as
     * Minecraft's Main does; a line that throws prints its error and reading goes on.
     */
    public static void main(String[] args) throws Exception {
        boot();
        print("Type /disc upload, inv, use, ... (quit to leave)");
        for (String line = readLine(); line != null; line = readLine()) {
            try {
                exec(line);
            } catch (RuntimeException e) {
                print("Error: " + e);
            }
            if (line.equals("quit")) break;
        }
        // End of input without a quit line still logs the player out and stops the server, once.
        if (!serverPlayer.hasDisconnected()) exec("quit");
        System.exit(0);
    }

    /**
     * One line from the terminal, read byte by byte so that nothing past it is taken, and only while
     * no file dialog is open: without a dialog program, LWJGL's dialog asks on the same terminal.
     */
    private static String readLine() throws IOException, InterruptedException {
        Thread.sleep(300);
        while (Thread.getAllStackTraces().values().stream().anyMatch(stack -> Stream.of(stack)
                .anyMatch(f -> f.getClassName().equals("org.lwjgl.util.tinyfd.TinyFileDialogs")))) {
            Thread.sleep(100);
        }
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = STDIN.read(); b != '\n'; b = STDIN.read()) {
            if (b < 0) return line.size() > 0 ? line.toString(StandardCharsets.UTF_8) : null;
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    public static void print(String line) {
        OUT.add(line);
        System.out.println(line);
    }

    /** Loads the mods, starts the server and the client, and begins ticking. Only the first call does it. */
    public static synchronized void boot() throws Exception {
        if (server != null) return;
        loadMods();
        loadConfigs(true);

        server = new MinecraftServer();
        ServerLevel level = server.overworld();
        level.setBlock(JUKEBOX_POS, Blocks.JUKEBOX.defaultBlockState(), new JukeboxBlockEntity(JUKEBOX_POS));
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level.getChunk(JUKEBOX_POS), level));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommandDispatcher()));
        serverPlayer = new ServerPlayer(level, "Dev", new BlockPos(0, 64, 3));
        server.getPlayers().add(serverPlayer);

        Minecraft mc = Minecraft.getInstance();
        mc.setSingleplayerServer(server);
        mc.level = new ClientLevel(level);
        mc.player = new LocalPlayer(mc.level, "Dev", serverPlayer.blockPosition());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));

        // Server and client tick together on this one thread, 50 ms apart, while Minecraft runs
        // the integrated server on its own thread beside the client's render thread.
        Thread loop = new Thread(() -> {
            for (long next = System.nanoTime(); ; next += 50_000_000L) {
                tick();
                LockSupport.parkNanos(next + 50_000_000L - System.nanoTime());
            }
        }, "Server thread");
        loop.setDaemon(true);
        loop.start();
    }

    private static void tick() {
        for (Runnable action = ACTIONS.poll(); action != null; action = ACTIONS.poll()) action.run();
        try {
            server.tick();
            Minecraft.getInstance().tick();
            if (ticks % 20 == 0) loadConfigs(false);
        } catch (Exception e) {
            LOGGER.error("Exception ticking the game", e);
        }
        ticks++;
    }

    /** The mods of every neoforge.mods.toml on the class path: their @Mod class and @EventBusSubscriber classes. */
    private static void loadMods() throws Exception {
        // Mod ids come from a line pattern inside [[mods]] tables rather than from parsing the
        // TOML as FML does, so only a line of the form modId = "id" is found.
        Pattern modId = Pattern.compile("^modId\\s*=\\s*\"([^\"]+)\"");
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            List<String> ids = new ArrayList<>();
            try (InputStream in = url.openStream()) {
                String table = "";
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    if (line.startsWith("[")) table = line.trim();
                    Matcher m = modId.matcher(line.trim());
                    if (table.equals("[[mods]]") && m.find()) ids.add(m.group(1));
                }
            }
            Path root = url.getProtocol().equals("jar")
                    ? FileSystems.newFileSystem(URI.create(url.toString().replaceFirst("!.*", "")), Map.of()).getPath("/")
                    : Path.of(url.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
                    classes.add(Class.forName(name, false, Main.class.getClassLoader()));
                }
            }
            for (String id : ids) {
                ModContainer container = new ModContainer(id);
                ModLoadingContext.get().setActiveContainer(container);
                for (Class<?> c : classes) {
                    if (c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(id)) construct(c, container);
                }
                ModLoadingContext.get().setActiveContainer(null);
                for (Class<?> c : classes) {
                    EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                    // The annotation's Dist list is not checked, so subscribers meant only for a
                    // dedicated server are registered too; FML registers only those listed for the
                    // running side.
                    if (sub == null || !sub.modid().equals(id)) continue;
                    (sub.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(c);
                }
                Language.getInstance().load(id);
                // One bare RegisterEvent goes to each mod as it loads, where NeoForge posts one
                // per registry to every mod after all are constructed.
                container.getEventBus().post(new RegisterEvent());
                container.getEventBus().post(new RegisterPayloadHandlersEvent());
                MODS.add(container);
            }
        }
    }

    private static void construct(Class<?> modClass, ModContainer container) throws Exception {
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = ctor.getParameterTypes()[i];
            // Dist is always CLIENT and any parameter other than IEventBus or Dist gets the
            // container, where FML passes the real side and rejects unsupported parameter types.
            args[i] = type == IEventBus.class ? container.getEventBus() : type == Dist.class ? Dist.CLIENT : container;
        }
        ctor.newInstance(args);
    }

    /** Reads config/<file> for each registered config when it is new or changed; without a file, the defaults. */
    private static void loadConfigs(boolean first) {
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                // Every config is read from config/ whatever its type, whereas NeoForge keeps
                // server configs in the world's serverconfig folder.
                Path file = Path.of("config", config.getFileName());
                long modified = file.toFile().lastModified();
                if (!first && CONFIG_TIMES.getOrDefault(file, 0L) == modified) continue;
                CONFIG_TIMES.put(file, modified);
                try {
                    if (modified > 0) config.getSpec().load(file);
                    LOGGER.info("Loaded config {}", modified > 0 ? file : config.getFileName() + " (defaults)");
                } catch (IOException e) {
                    LOGGER.warn("Could not read {}: {}", file, e.getMessage());
                }
            }
        }
    }

    /** Runs one console line; every action but wait runs on the game thread, between two ticks. */
    public static void exec(String line) {
        if (line.startsWith("wait ")) {
            int until = ticks + Integer.parseInt(line.substring(5).trim());
            while (ticks < until) LockSupport.parkNanos(5_000_000L);
            return;
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        ACTIONS.add(() -> {
            try {
                act(line);
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        done.join();
    }

    private static void act(String line) throws Exception {
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = server.overworld();
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        if (line.startsWith("/")) {
            try {
                server.getCommandDispatcher().execute(line.substring(1), serverPlayer.createCommandSourceStack());
            } catch (CommandSyntaxException e) {
                print("[CHAT] " + e.getMessage());
            }
            return;
        }
        switch (line.split(" ")[0]) {
            case "complete" -> print("Suggestions: " + server.getCommandDispatcher()
                    .getCompletionSuggestions(arg.substring(1), serverPlayer.createCommandSourceStack()));
            case "op" -> {
                serverPlayer.permissionLevel = Integer.parseInt(arg);
                print("Dev has permission level " + arg);
            }
            case "inv" -> {
                Inventory inv = serverPlayer.getInventory();
                for (int i = 0; i < inv.items.length; i++) {
                    ItemStack stack = inv.items[i];
                    if (stack.isEmpty()) continue;
                    print((i == inv.selected ? "*" : " ") + "[" + i + "] " + stack.getItem().getName(stack).getString());
                    print("      tooltip: " + tooltip(stack, TooltipFlag.NORMAL));
                    print("      advanced: " + tooltip(stack, TooltipFlag.ADVANCED));
                }
            }
            case "select" -> serverPlayer.getInventory().selected = Integer.parseInt(arg);
            case "use" -> use(level);
            case "break" -> {
                BlockState state = level.getBlockState(JUKEBOX_POS);
                if (!state.is(Blocks.JUKEBOX)) throw new IllegalStateException("there is no jukebox at 0 64 0");
                NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, JUKEBOX_POS, state));
                level.setBlock(JUKEBOX_POS, Blocks.AIR.defaultBlockState(), null);
                print("Broke the jukebox");
            }
            case "place" -> {
                level.setBlock(JUKEBOX_POS, Blocks.JUKEBOX.defaultBlockState(), new JukeboxBlockEntity(JUKEBOX_POS));
                print("Placed a jukebox at 0 64 0");
            }
            case "tp" -> {
                String[] xyz = arg.split(" ");
                BlockPos pos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
                serverPlayer.teleportTo(pos);
                mc.player.teleportTo(pos);
            }
            case "unload" -> {
                NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(level.getChunk(JUKEBOX_POS), level));
                level.setChunkLoaded(JUKEBOX_POS, false);
            }
            case "load" -> {
                level.setChunkLoaded(JUKEBOX_POS, true);
                NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level.getChunk(JUKEBOX_POS), level));
            }
            case "screen" -> {
                if (mc.screen == null) {
                    print("[SCREEN] none");
                    return;
                }
                GuiGraphics graphics = new GuiGraphics();
                mc.screen.render(graphics, 0, 0, 0f);
                graphics.drawn.forEach(s -> print("[SCREEN] " + s));
            }
            case "click" -> {
                for (AbstractWidget w : mc.screen.children()) {
                    if (w instanceof Button b && b.getMessage().getString().equalsIgnoreCase(arg)) {
                        b.onPress();
                        return;
                    }
                }
                throw new IllegalArgumentException("no button " + arg);
            }
            case "type" -> mc.screen.children().stream().filter(w -> w instanceof EditBox).findFirst()
                    .map(w -> (EditBox) w).orElseThrow().setValue(arg);
            case "quit" -> {
                NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
                serverPlayer.disconnect();
                NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
            }
            default -> print("Commands: /<command>, complete /<partial>, op <level>, inv, select <slot>, use, break, "
                    + "place, tp <x> <y> <z>, unload, load, screen, click <button>, type <text>, wait <ticks>, quit");
        }
    }

    private static String tooltip(ItemStack stack, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, flag);
        return String.join(" | ", lines.stream().map(Component::getString).toList());
    }

    /** Vanilla's jukebox: a held jukebox_playable item goes in and starts its song; a held disc comes back out. */
    private static void use(ServerLevel level) throws IOException {
        if (!(level.getBlockEntity(JUKEBOX_POS) instanceof JukeboxBlockEntity jukebox)) {
            throw new IllegalStateException("there is no loaded jukebox at 0 64 0");
        }
        // The event's result is ignored, so cancelling it does not stop the use here as it would
        // in NeoForge.
        NeoForge.EVENT_BUS.post(new UseItemOnBlockEvent(level, JUKEBOX_POS));
        Inventory inv = serverPlayer.getInventory();
        if (!jukebox.getTheItem().isEmpty()) {
            // The disc goes straight into the inventory, or is dropped when it is full, where
            // vanilla pops it out of the jukebox as an item entity.
            ItemStack disc = jukebox.getTheItem();
            jukebox.setTheItem(ItemStack.EMPTY);
            if (!inv.add(disc)) serverPlayer.drop(disc, false);
            print("The jukebox gave the disc back");
            return;
        }
        ItemStack held = inv.getSelected();
        JukeboxSong song = held.isEmpty() ? null : readSong(held.getItem().jukeboxPlayable);
        if (song == null) {
            print("Nothing happens");
            return;
        }
        // The whole held stack goes in, where vanilla inserts a copy of one item and takes one
        // from the hand.
        inv.items[inv.selected] = ItemStack.EMPTY;
        jukebox.setTheItem(held);
        jukebox.getSongPlayer().play(song);
        print("Now playing: " + song.description().getString());
    }

    /** A jukebox song from the data pack: data/<ns>/jukebox_song/<path>.json. */
    private static JukeboxSong readSong(ResourceKey<JukeboxSong> key) throws IOException {
        if (key == null) return null;
        ResourceLocation id = key.location();
        // Songs are read from classpath JSON on each use, where vanilla takes them from the
        // jukebox_song registry loaded with data packs; only a sound event id, the description's
        // translate key, length_in_seconds and comparator_output are understood.
        try (InputStream in = Main.class.getResourceAsStream("/data/" + id.getNamespace() + "/jukebox_song/" + id.getPath() + ".json")) {
            if (in == null) {
                LOGGER.warn("Unknown jukebox song {}", id);
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.parse(json.get("sound_event").getAsString()));
            return new JukeboxSong(() -> sound,
                    Component.translatable(json.getAsJsonObject("description").get("translate").getAsString()),
                    json.get("length_in_seconds").getAsFloat(), json.get("comparator_output").getAsInt());
        }
    }
}
