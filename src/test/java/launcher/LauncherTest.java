package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gui.AboutWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the launcher's jobs through its own window, run from the install layout that
 * {@code mvn package} lays out, so that the launcher finds bin/nslc and its libraries itself.
 */
class LauncherTest {
	/**
	 * A folder for the code, graph and log files of a test.
	 */
	@TempDir
	Path folder;

	/**
	 * Closes every window a test left open.
	 */
	@AfterEach
	void closeWindows() {
		// A window left showing here could be returned by the next test's showing().
		for (Window window : Window.getWindows()) window.dispose();
	}

	/**
	 * {@code --about} prints About.txt, not the fallback text, and exits with 0.
	 */
	@Test
	void aboutArgumentPrintsAboutText() throws Exception {
		// Runs the jar that Launcher was loaded from in a JVM of its own, so main can exit without
		// ending the test run.
		String jar = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar, "--about").start();
		// Reads the output to its end before waiting, so the child never blocks on a full pipe.
		List<String> printed = this.lines(new BufferedReader(new InputStreamReader(p.getInputStream())));

		assertEquals(0, p.waitFor());
		// main prints the version line first, then the about text follows.
		assertEquals(this.aboutLines(), printed.subList(1, printed.size()));
	}

	/**
	 * The arguments fill the window; Run Simulation needs a code file.
	 */
	@Test
	void argumentsFillWindow() throws Exception {
		JFrame frame = this.open("prog.nsl", "-f", "graph.txt", "-l", "log.txt", "-g", "off", "-v", "off", "-t", "7", "-i", "50");
		List<String> texts = this.components(frame, JTextField.class).stream().map(JTextField::getText).collect(Collectors.toList());
		assertEquals(Arrays.asList("prog.nsl", "graph.txt", "log.txt", "7", "50"), texts);
		// "off" clears both boxes. Without arguments they all start selected. The box text names a
		// failing box.
		for (JCheckBox box : this.components(frame, JCheckBox.class)) assertFalse(box.isSelected(), box.getText());
		assertTrue(this.button(frame, "Run Simulation").isEnabled());
		frame.dispose();

		frame = this.open();
		assertFalse(this.button(frame, "Run Simulation").isEnabled());
		for (JCheckBox box : this.components(frame, JCheckBox.class)) assertTrue(box.isSelected(), box.getText());
	}

	/**
	 * The About button shows one label a line of About.txt, and the same window again when pressed again.
	 */
	@Test
	void aboutButtonShowsAboutWindow() throws Exception {
		JButton about = this.button(this.open(), "About NetSimLan");
		SwingUtilities.invokeAndWait(about::doClick);
		JFrame window = this.showing("About NetSimLan");
		List<String> labels = this.components(window, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
		assertEquals(this.aboutLines(), labels);

		// Hiding the window means showing() finds it again only if the second click shows it
		// again. assertSame then rules out a new window.
		window.setVisible(false);
		SwingUtilities.invokeAndWait(about::doClick);
		assertSame(window, this.showing("About NetSimLan"));
	}

	/**
	 * Escape clears the field it is pressed in; typing into the empty code field enables Run
	 * Simulation, and clearing it disables it again.
	 */
	@Test
	void keysEditFieldsAndLaunchButton() throws Exception {
		JFrame frame = this.open();
		List<JTextField> fields = this.components(frame, JTextField.class);
		JButton launch = this.button(frame, "Run Simulation");
		JTextField code = fields.get(0);

		this.key(code, KeyEvent.KEY_PRESSED, KeyEvent.VK_X, 'x');
		// KeyEvent rejects a KEY_TYPED event whose key code isn't VK_UNDEFINED. The text comes
		// from this event, not from the press.
		this.key(code, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'x');
		this.key(code, KeyEvent.KEY_RELEASED, KeyEvent.VK_X, 'x');
		assertEquals("x", code.getText());
		assertTrue(launch.isEnabled());

		for (JTextField field : fields) {
			field.setText("some text");
			this.key(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
			this.key(field, KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
			assertEquals("", field.getText());
		}
		// The code field was cleared in the loop, so the button is off again.
		assertFalse(launch.isEnabled());
	}

	/**
	 * Each "..." button's file chooser, approved with a file, puts its path into the field beside it.
	 */
	@Test
	void fileChoosersFillFields() throws Exception {
		JFrame frame = this.open();
		List<JTextField> fields = this.components(frame, JTextField.class);
		List<JButton> choosers = this.components(frame, JButton.class).stream().filter(b -> b.getText().equals("...")).collect(Collectors.toList());
		// Chooser i is taken to fill field i, so the buttons must come in the same order as the
		// fields.
		assertEquals(3, choosers.size());

		// The code file's chooser comes last, since only it enables Run Simulation.
		for (int i = choosers.size() - 1; i >= 0; i--) {
			// Each chooser gets its own file name, so a path landing in the wrong field fails the
			// test.
			File file = Files.createFile(this.folder.resolve("file" + i)).toFile();
			// The dialog is modal, so the button is pressed later on the event thread.
			SwingUtilities.invokeLater(choosers.get(i)::doClick);
			JFileChooser chooser = this.chooser();
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			// Waits until the button's listener has gone on past the closed dialog.
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals(file.getPath(), fields.get(i).getText());
			// Only the code field's chooser, reached last, enables the button.
			assertEquals(i == 0, this.button(frame, "Run Simulation").isEnabled());
		}
	}

	/**
	 * A code, graph and log file with no graphical interface: nslc and javac compile it against
	 * the GraphStream libraries, and the simulation writes its settings into the log file and asks
	 * for no restart.
	 */
	@Test
	void simulationRunsWithSettings() throws Exception {
		Path code = Files.write(this.folder.resolve("prog.nsl"), Arrays.asList("one", "two", "three"));
		Path graph = Files.write(this.folder.resolve("graph.txt"), Arrays.asList("a b", "b c"));
		Path log = this.folder.resolve("log.txt");
		Launcher launcher = new Launcher(new String[] {code.toString(), "-f", graph.toString(), "-l", log.toString(), "-g", "off", "-v", "off", "-t", "1"});

		assertTrue(this.compile(launcher));
		// false means the simulation asked for no restart.
		assertFalse((Boolean) this.call(launcher, "run"));
		// Three written lines give "3 lines". The edges a-b and b-c give 3 nodes and 2 edges. With
		// no -i, the interval is 100 ms.
		assertEquals(Arrays.asList(
				"program: prog.nsl (3 lines)",
				"start graph: " + graph + " (3 nodes, 2 edges)",
				"graphical interface: off, visualize: off",
				"seconds to run: 1, timeout interval: 100 ms"), Files.readAllLines(log));
	}

	/**
	 * A code file that doesn't exist: compiling fails, the compiler output window shows nslc's
	 * message, and the launcher window stays.
	 */
	@Test
	void missingCodeFileShowsCompilerOutput() throws Exception {
		String missing = this.folder.resolve("missing.nsl").toString();
		Launcher launcher = new Launcher(new String[] {missing});

		assertFalse(this.compile(launcher));
		// The output window's content pane is itself the scroll pane around the text area.
		JTextArea output = (JTextArea) ((JScrollPane) this.showing("Compiler output").getContentPane()).getViewport().getView();
		assertEquals("nslc: cannot read " + missing, output.getText());
		assertTrue(this.showing("NetSimLan Launcher").isShowing());
	}

	/**
	 * Starts a launcher as main does.
	 *
	 * @param args the command line arguments
	 * @return the launcher's window
	 */
	private JFrame open(String... args) throws Exception {
		new Launcher(args);
		return this.showing("NetSimLan Launcher");
	}

	/**
	 * Compiles as launch() does, into a fresh temporary folder.
	 *
	 * @param launcher the launcher holding the code file
	 * @return whether compiling succeeded
	 */
	private boolean compile(Launcher launcher) throws Exception {
		// Reflection needs the field's declared name exactly as it stands.
		Field folder = Launcher.class.getDeclaredField("tempDirecory");
		folder.setAccessible(true);
		// Placing the folder under the test's folder means JUnit removes the compiled classes with
		// it.
		folder.set(launcher, Files.createTempDirectory(this.folder, "classes"));
		return (Boolean) this.call(launcher, "compile");
	}

	/**
	 * @param launcher the launcher to call
	 * @param name the name of a private method without parameters
	 * @return what the method returns
	 */
	private Object call(Launcher launcher, String name) throws Exception {
		Method method = Launcher.class.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(launcher);
	}

	/**
	 * @param title the title of a frame
	 * @return the showing frame with that title, waited for up to 10 seconds
	 */
	private JFrame showing(String title) throws Exception {
		// 100 tries of 100 ms give the 10 seconds.
		for (int i = 0; i < 100; i++) {
			for (Frame frame : Frame.getFrames()) {
				// Only frames still showing count, since hidden or disposed frames stay in
				// getFrames.
				if (frame.isShowing() && frame.getTitle().equals(title)) return (JFrame) frame;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	/**
	 * @return the file chooser of the showing dialog, waited for up to 10 seconds
	 */
	private JFileChooser chooser() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog) {
					List<JFileChooser> choosers = this.components(((JDialog) window).getContentPane(), JFileChooser.class);
					if (!choosers.isEmpty()) return choosers.get(0);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no file chooser");
	}

	/**
	 * @param parent a frame or container
	 * @param type the type of the components wanted
	 * @return the components of that type directly in the parent's content, in their order
	 */
	private <T extends Component> List<T> components(Component parent, Class<T> type) {
		// Only direct children are searched, so components inside nested panels aren't found.
		Container content = parent instanceof JFrame ? ((JFrame) parent).getContentPane() : (Container) parent;
		return Arrays.stream(content.getComponents()).filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	/**
	 * @param frame the launcher's window
	 * @param text the button's text
	 * @return the button with that text
	 */
	private JButton button(JFrame frame, String text) {
		// get throws NoSuchElementException when no button has that text.
		return this.components(frame, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	/**
	 * Sends a key event to a field on the event thread, as the keyboard would.
	 *
	 * @param field the field the key is pressed in
	 * @param id KEY_PRESSED, KEY_TYPED or KEY_RELEASED
	 * @param code the key code
	 * @param c the key's character
	 */
	private void key(JTextField field, int id, int code, char c) throws Exception {
		// Swing components are touched only on the event thread. The modifiers are 0, so no Shift
		// or Ctrl is held.
		SwingUtilities.invokeAndWait(() -> field.dispatchEvent(new KeyEvent(field, id, System.currentTimeMillis(), 0, code, c)));
	}

	/**
	 * @return the lines of About.txt
	 */
	private List<String> aboutLines() throws Exception {
		// The name is relative, so About.txt is looked up beside AboutWindow in package gui.
		return this.lines(new BufferedReader(new InputStreamReader(AboutWindow.class.getResourceAsStream("About.txt"))));
	}

	/**
	 * @param in a reader, read to its end and closed
	 * @return its lines
	 */
	private List<String> lines(BufferedReader in) throws Exception {
		// The reader is closed here even when reading fails.
		try (in) {
			List<String> lines = new ArrayList<>();
			for (String line; (line = in.readLine()) != null; ) lines.add(line);
			return lines;
		}
	}
}
