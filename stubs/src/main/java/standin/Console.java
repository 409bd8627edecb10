// The stand-in server's console (its main class): reads one line at a time to join players, type their commands and move time.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.command.CommandSender;

public final class Console implements CommandSender {
    private static final String HINT = "Lines: join <name> [op] | <name> /<command> [args] | /<command> [args] | tab <name> /<command> [args]"
            + " | move <name> <x> <y> <z> | click <name> <slot> [left|right|shift-left|shift-right] | drag <name> <slot> | quit <name> | tick <n> | stop";
    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        StandInServer server = new StandInServer(new File("."));
        server.echo = System.out;
        server.loadPlugins();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) console.run(line);
        server.shutdown();
    }

    /** Carries out one console line. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        String command = line.substring(Math.max(0, line.indexOf('/')));
        try {
            if (words[0].isEmpty()) {
                return;
            } else if (words[0].startsWith("/")) {
                server.dispatch(this, command);
            } else if (words[0].equals("join") && words.length >= 2) {
                if (server.player(words[1]) != null) throw new IllegalArgumentException(words[1] + " is online already");
                server.join(words[1], words.length > 2 && words[2].equals("op"));
            } else if (words[0].equals("tick") && words.length == 2) {
                server.tick(Long.parseLong(words[1]));
            } else if (words.length >= 2 && words[1].startsWith("/")) {
                server.dispatch(player(words[0]), command);
            } else if (words[0].equals("tab") && words.length >= 3 && words[2].startsWith("/")) {
                player(words[1]).sendMessage("(tab: " + String.join(", ", server.tabComplete(player(words[1]), command)) + ")");
            } else if (words[0].equals("move") && words.length == 5) {
                player(words[1]).move(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            } else if (words[0].equals("click") && words.length >= 3) {
                String kind = words.length > 3 ? words[3] : "left";
                if (!kind.matches("(shift-)?(left|right)")) throw new IllegalArgumentException("a click is left, right, shift-left or shift-right");
                player(words[1]).click(Integer.parseInt(words[2]), kind.endsWith("right"), kind.startsWith("shift"));
            } else if (words[0].equals("drag") && words.length == 3) {
                player(words[1]).drag(Integer.parseInt(words[2]));
            } else if (words[0].equals("quit") && words.length == 2) {
                server.quit(player(words[1]));
            } else {
                server.print(HINT);
            }
        } catch (RuntimeException error) {
            server.print("Cannot do that: " + error.getMessage() + (error.getCause() == null ? "" : ": " + error.getCause()));
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = server.player(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[console] " + StandInServer.strip(message));
    }

    @Override
    public boolean hasPermission(String name) {
        // Every permission is granted here, while Bukkit's console, though an operator, is denied
        // a registered permission whose default is false.
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
