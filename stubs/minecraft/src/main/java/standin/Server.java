// The start, a stand-in that plays Forge's part: it loads the mods whose META-INF/mods.toml is on the class
// path as Forge does, then runs one overworld that console commands drive.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public final class Server {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld;
    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    private final Map<ModConfig, CommentedFileConfig> configs = new LinkedHashMap<>();

    private Server() {
    }

    public static void main(String[] args) throws Exception {
        Server server = start(Path.of(""));
        System.out.println("Ready. Commands: summon, setblock, playsound, player, use, tick, list, reload, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) System.out.println(server.command(line));
        }
        System.out.println("Stopped.");
    }

    /** Loads the mods as Forge does, with the given folder as the game directory. */
    public static Server start(Path gameDir) throws Exception {
        Config.setInsertionOrderPreserved(true);
        FMLPaths.setGameDir(gameDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        Server server = new Server();
        server.loadMods();
        return server;
    }

    private void loadMods() throws Exception {
        ClassLoader loader = Server.class.getClassLoader();
        Map<String, Path> roots = new LinkedHashMap<>();
        // Mods load in the class-path order of their mods.toml files, where Forge sorts them by
        // the dependencies each declares.
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path toml = path(url.toURI());
            List<Config> mods = new TomlParser().parse(Files.readString(toml)).get("mods");
            for (Config mod : mods) roots.put(mod.get("modId"), toml.getParent().getParent());
        }
        ModList.set(new ModList(roots.keySet()));
        for (Map.Entry<String, Path> mod : roots.entrySet()) {
            String modId = mod.getKey();
            IEventBus bus = new EventBus();
            modBuses.put(modId, bus);
            ModLoadingContext.set(new ModLoadingContext(modId, bus));
            // Loads every class file of the mod without initializing it, where Forge finds @Mod
            // and subscriber classes from scanned annotation data instead.
            List<Class<?>> classes = classes(mod.getValue(), loader);
            for (Class<?> type : classes) {
                Mod annotation = type.getAnnotation(Mod.class);
                if (annotation != null && annotation.value().equals(modId)) type.getConstructor().newInstance();
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
            System.out.println("Loaded mod " + modId);
        }
        // Every config goes in the config folder and loads here at start whatever its type; Forge
        // places server configs in each world's serverconfig folder and loads them when a world
        // starts.
        for (ModConfig config : ModLoadingContext.CONFIGS) {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
            boolean missing = !Files.exists(file);
            CommentedFileConfig data = CommentedFileConfig.builder(file).sync().build();
            if (missing) {
                config.getSpec().writeDefaults(data);
                data.save();
            }
            data.load();
            config.getSpec().setConfig(data);
            configs.put(config, data);
            modBuses.get(config.getModId()).post(new ModConfigEvent.Loading(config));
        }
        // Each mod's queued work runs before the next mod's setup listeners; Forge posts setup to
        // all mods first and runs the queued work afterward on the main thread.
        for (IEventBus bus : modBuses.values()) {
            List<Runnable> work = new ArrayList<>();
            bus.post(new FMLCommonSetupEvent(work));
            work.forEach(Runnable::run);
        }
    }

    private static Path path(URI uri) throws Exception {
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // opened for an earlier mods.toml
            }
        }
        return Path.of(uri);
    }

    private static List<Class<?>> classes(Path root, ClassLoader loader) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), ".");
                try {
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                } catch (LinkageError | ClassNotFoundException skipped) {
                    // a class whose dependencies are absent, as Forge skips it too
                }
            }
        }
        return classes;
    }

    /** Runs one console command and returns what it printed. */
    public String command(String line) {
        String[] a = line.trim().split("\\s+", 6);
        try {
            switch (a[0]) {
                case "summon": {
                    EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[1]));
                    if (type == null || type == EntityType.PLAYER) return "Unknown entity type " + a[1];
                    PathfinderMob mob = type.create(level);
                    mob.setPos(num(a[2]), num(a[3]), num(a[4]));
                    if (a.length > 5) mob.load(TagParser.m_129359_(a[5]));
                    level.addFreshEntity(mob);
                    return "Summoned " + describe(mob);
                }
                case "setblock": {
                    Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(a[4]));
                    if (block == null) return "Unknown block " + a[4];
                    level.setBlock(new BlockPos((int) num(a[1]), (int) num(a[2]), (int) num(a[3])), block.defaultBlockState());
                    return "Placed " + a[4];
                }
                case "playsound": {
                    SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(a[1]));
                    if (sound == null) return "Unknown sound " + a[1];
                    level.playSound(num(a[2]), num(a[3]), num(a[4]), sound);
                    return "Played " + a[1];
                }
                case "player": {
                    Player player = player(a[1]);
                    if (player == null) player = new Player(level, a[1]);
                    player.setPos(num(a[2]), num(a[3]), num(a[4]));
                    if (!level.entities.contains(player)) level.addFreshEntity(player);
                    return "Player " + describe(player);
                }
                case "use": {
                    Player player = player(a[1]);
                    if (player == null) return "No player " + a[1];
                    MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player));
                    return a[1] + " used the item in hand";
                }
                case "tick": {
                    int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                    for (int i = 0; i < n; i++) server.tick();
                    return "Ticked " + n + ", game time " + level.m_46467_();
                }
                case "list":
                    return level.entities.stream().map(Server::describe).collect(Collectors.joining("\n", level.entities.size() + " entities\n", ""));
                // Only this command rereads configs, and it posts Reloading for each one even if
                // its file is unchanged; Forge watches config files and reloads them when they
                // change.
                case "reload":
                    for (Map.Entry<ModConfig, CommentedFileConfig> config : configs.entrySet()) {
                        config.getValue().load();
                        modBuses.get(config.getKey().getModId()).post(new ModConfigEvent.Reloading(config.getKey()));
                    }
                    return "Reloaded " + configs.size() + " config(s)";
                default:
                    return "Unknown command " + a[0];
            }
        } catch (RuntimeException e) {
            return "Error: " + e;
        }
    }

    private Player player(String name) {
        return level.entities.stream().filter(e -> e instanceof Player p && p.name.equals(name)).map(Player.class::cast).findFirst().orElse(null);
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private static String describe(Entity e) {
        String name = e instanceof Player p ? p.name : e.m_8077_() ? '"' + e.m_7770_().getString() + '"' : "";
        String text = String.format(Locale.ROOT, "%s %s at %.2f %.2f %.2f", ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()), name,
                e.m_20185_(), e.m_20186_(), e.m_20189_()).replace("  ", " ");
        if (e instanceof Mob mob) {
            List<String> goals = new ArrayList<>();
            for (WrappedGoal goal : mob.f_21345_.m_148105_()) {
                goals.add(goal.m_26015_().getClass().getSimpleName() + (goal.isRunning() ? " (running)" : ""));
            }
            text += " goals: " + (goals.isEmpty() ? "none" : String.join(", ", goals));
        }
        return text;
    }
}
