package standin;

// Stand-in for the server API: the console output of the stand-in server (every visible line goes through here).

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Out {
    /** Every line printed so far (tests read it). */
    public static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());

    private Out() {
    }

    public static void println(String line) {
        System.out.println(line);
        LINES.add(line);
    }

    public static void clear() {
        LINES.clear();
    }
}
