/*
 * Runs the app under Robolectric as an interactive session: main hands this class to JUnit and
 * exits with its result, and the single test drives a Device. The test launches the app and prints
 * the screen and the help. It then reads one command per line from standard input, calls the
 * matching Device method, and prints the screen again. The loop ends on quit, at the end of input,
 * or when no activity is left on top, and Device is shut down in each of these cases.
 */
package com.example.ytqcwork;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start (build/start.sh): the app on its host, Robolectric, with the company server stand-in. Opens the
 * launcher activity, prints what the screen shows, then takes a user's actions from standard input.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String HELP = "commands:\n"
            + "  type ID TEXT      fill in a field            tap ID|TEXT     tap a button, box or text\n"
            + "  row ID N          tap row N of a list        pick ID N       choose item N of a spinner\n"
            + "  group ID G        open/close group G         child ID G C    tap child C of group G\n"
            + "  camera            the camera takes the photo asked for\n"
            + "  menu              swipe from left to right: opens the side menu\n"
            + "  back              back key (closes a dialog or popup first)\n"
            + "  open ACTIVITY     open a screen as another app would, e.g. open DnSheetActivity\n"
            + "  wait              let the app work on        show            print the screen again\n"
            + "  quit";

    public static void main(String[] args) {
        // JUnitCore runs the test in this process under the Robolectric runner. The exit status is
        // 0 only when the test passes.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device device = new Device();
        device.launch();
        System.out.println(device.screen());
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while (true) {
            System.out.print("> ");
            System.out.flush();
            if ((line = in.readLine()) == null) break;
            // Splits into at most three words, so the text given to type keeps its spaces: "type
            // name Li Ming" gives [type, name, Li Ming].
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "type":
                        device.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "tap":
                        // Takes everything after "tap", so a button named by its text may contain
                        // spaces.
                        device.tap(line.trim().substring(4).trim());
                        break;
                    case "row":
                        device.row(words[1], Integer.parseInt(words[2]));
                        break;
                    case "pick":
                        device.pick(words[1], Integer.parseInt(words[2]));
                        break;
                    case "group":
                        device.group(words[1], Integer.parseInt(words[2]));
                        break;
                    case "child":
                        // For child, words[2] holds both numbers: "child list 1 2" gives group 1,
                        // child 2.
                        String[] place = words[2].split("\\s+");
                        device.child(words[1], Integer.parseInt(place[0]), Integer.parseInt(place[1]));
                        break;
                    case "menu":
                        device.swipe(true);
                        break;
                    case "camera":
                        device.camera();
                        break;
                    case "open":
                        // The bare class name is put under the app's activity package before it is
                        // started.
                        device.start(new android.content.Intent().setClassName(device.app,
                                "com.example.ytqcwork.activity." + words[1]));
                        break;
                    case "back":
                        device.back();
                        break;
                    case "wait":
                        device.settle(3000);
                        break;
                    case "show":
                    // An empty line, like show, does nothing and only reaches the screen printout
                    // below.
                    case "":
                        break;
                    case "quit":
                        device.shutdown();
                        return;
                    default:
                        System.out.println(HELP);
                        // An unknown word prints the help and skips both the top check and the
                        // screen printout.
                        continue;
                }
            } catch (Throwable e) {
                // A missing argument, a bad number or a failing action is only printed, and the
                // session goes on.
                System.out.println("! " + e);
            }
            // Checked after every command, since back or an action can finish the last activity.
            if (device.top() == null) {
                System.out.println("(the app has ended)");
                break;
            }
            System.out.println(device.screen());
        }
        device.shutdown();
    }
}
