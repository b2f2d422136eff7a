// Stand-in for a game session (not the real game): the README's start. Boots the mod, pings a block, draws the HUD and opens the settings.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("metki-game");
        Host host = Host.boot(gameDir, false);
        System.out.println("Booted Ping It! in " + gameDir + "; config: " + List.of(Files.list(gameDir.resolve("config")).map(p -> p.getFileName().toString()).sorted().toArray()));

        BlockPos target = new BlockPos(0, 64, -6);
        host.setBlock(target, Blocks.OBSIDIAN.defaultBlockState());
        host.lookAt(Vec3.atCenterOf(target));
        System.out.println("Steve looks at the obsidian at " + target.getX() + " " + target.getY() + " " + target.getZ() + " and taps V");
        host.pressKey(GLFW.GLFW_KEY_V);
        host.tick(1);
        host.releaseKey(GLFW.GLFW_KEY_V);
        host.tick(3);
        System.out.println("Server received: " + Network.SERVER_RECEIVED);
        System.out.println("Sounds played: " + host.client.getSoundManager().played);

        System.out.println("--- HUD (fills and outlines counted, the rest as drawn) ---");
        List<String> hud = host.render();
        System.out.println(hud.stream().filter(line -> line.startsWith("fill") || line.startsWith("outline")).count() + " fills and outlines");
        hud.stream().filter(line -> !line.startsWith("fill") && !line.startsWith("outline")).forEach(System.out::println);

        System.out.println("--- /pingit settings ---");
        host.runCommand("/pingit settings");
        host.tick(1);
        System.out.println("Screen: " + host.client.gui.screen().getClass().getSimpleName());
        host.render().stream().filter(line -> line.startsWith("text") || line.startsWith("blit")).limit(24).forEach(System.out::println);
    }
}
