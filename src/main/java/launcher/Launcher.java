package launcher;

import gui.AboutWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Launcher for a simulation run, omits the need of running java code on the command line to simulate networks.
 * 
 */
public class Launcher {
	/**
	 * The frame holding the main menu.
	 */
	private JFrame mainFrame;
	/**
	 * The label of the code file input field.
	 */
	private JLabel codeFileLabel;
	/**
	 * The text field where the user inputs the path to the user code. 
	 */
	private JTextField codeFileField;
	/**
	 * The button to open a file chooser to select the code file with a GUI.
	 */
	private JButton codeFileSelectButton;
	/**
	 * The label of start graph input field.
	 */
	private JLabel graphFileLabel;
	/**
	 * The text field where the path to the start graph is input. 
	 */
	private JTextField graphFileField;
	/**
	 * The button to open a file chooser to select the start graph with a GUI.
	 */
	private JButton graphFileSelectButton;
	/**
	 * The button to start the simulation.
	 */
	private JButton launchButton;
	/**
	 * The selected code file.
	 */
	private File codeFile;
	/**
	 * The selected graph file.
	 */
	private File graphFile;
	/**
	 * The selected log file.
	 */
	private File logFile;
	/**
	 * The temporary directory to store the compiled class files.
	 */
	private Path tempDirecory;
	
	/**
	 * The folder in which the NetSimLan launcher and its library files are located.
	 */
	private String runPath;
	
	/**
	 * The main method to start the launcher.
	 * 
	 * @param args The arguments given to the main method.
	 */
	public static void main(String[] args) {
		System.out.println("NetSimLan Version 0fdf39d (2021-08-24)");
		new Launcher(args);
	}
	
	/**
	 * The .jar libraries to use for simulation.
	 */
	private String[] libNames = {
			"lib/NetSimLan/gs-core-1.3.jar",
			"lib/NetSimLan/gs-ui-1.3.jar",
			"lib/NetSimLan/NetSimLan.jar"			
	};
	
	/**
	 * The ending of an executable file in the shell, extected to be either .exe (Windows) or "" (Unix).
	 */
	private String exeEnding;
	
	/**
	 * The seperatir to seperate different classpaths from each other, usually :-seperator in Unix systems and ;-seperator in Windows systems.
	 */
	private char classpathSeperator;
	
	/**
	 * The text field in which the path to the log file can be inputed.
	 */
	private JTextField logFileField;
	/**
	 * The label of the log file input field.
	 */
	private JLabel logFileLabel;
	/**
	 * The button to open a file chooser to select the log file with a GUI.
	 */
	private JButton logFileSelectButton;
	/**
	 * Checkbox to control if the graphical interface should be shown during simulation.
	 */
	private JCheckBox guiCheckBox;
	/**
	 * Checkbox to define if the graphical view of the graph should be shown during simulation.
	 */
	private JCheckBox visualCheckBox;
	/**
	 * Input field for a number of seconds, automatically shutting down the simulation after this time.
	 */
	private JTextField autocloseField;
	/**
	 * Label of {@link #autocloseField}.
	 */
	private JLabel autocloseLabel;
	/**
	 * Help label to help the user input the parameter for {@link #autocloseField}.
	 */
	private JLabel autocloseHelpLabel;
	/**
	 * Label of {@link #timeOutIntervallField}.
	 */
	private JLabel timeOutIntervallLabel;
	/**
	 * Input field for the intervall to run the timeout() method.
	 */
	private JTextField timeOutIntervallField;
	/**
	 * Button to open the "about NetSimLan" window.
	 */
	private JButton aboutButton;
	
	/**
	 * Initializes the launcher
	 * 
	 * @param args Command line parameters to control the initalisation of the Launcher.
	 */
	public Launcher(String[] args) {
		try {
			// The code source location is a URL path with percent-escapes, so "%20" must become a
			// space before it is used as a file path.
			this.runPath = URLDecoder.decode(this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this.getMainFrame(), "UTF-8-Encoding not available. Please update your operating system.", "NetSimLan Launcher", JOptionPane.ERROR_MESSAGE);
		}
		
		// Cut after the last slash and keep it. For example, "/opt/x/lib/NetSimLan/NetSimLan.jar"
		// becomes "/opt/x/lib/NetSimLan/".
		this.runPath = runPath.substring(0, runPath.lastIndexOf('/') + 1); // remove file name suffix and keep only the path
		
		if (System.getProperty("os.name").startsWith("Windows")) { // portability for Windows / Unix based systems
			this.exeEnding = ".exe";
			// On Windows the URL path looks like "/C:/...", and the drive letter must come first.
			this.runPath = runPath.substring(1); // remove leading slash before the drive letter
			this.classpathSeperator = ';';
		} else {
			this.exeEnding = "";
			this.classpathSeperator = ':';
		}
		
		// 14 is the length of "lib/NetSimLan/". For example, "/opt/x/lib/NetSimLan/" becomes
		// "/opt/x/", so the paths in libNames and "bin/" resolve from there.
		if (this.runPath.endsWith("lib/NetSimLan/")) this.runPath = runPath.substring(0, runPath.length() - 14); // run path should be parent of lib
		
		// The first argument is either --about or the code file path. Option flags are read only
		// from index 1 onward.
		if (args.length >= 1) {
			if (args[0].equals("--about")) {
				AboutWindow.printAbout();
				System.exit(0);
			} else {
				this.codeFile = new File(args[0]);
				// The getters create components lazily, so fields can be filled before the frame
				// exists. getMainFrame later adds these same instances.
				this.getCodeFileField().setText(args[0]);
				this.getLaunchButton().setEnabled(true);
			}
		}
		// Each flag consumes the following argument as its value through ++i, so the last argument
		// is never read as a flag: it is a value or has none. Unknown arguments are skipped.
		for (int i = 1; i < args.length - 1; i++) {
			switch (args[i]) {
				case "-f":
					this.graphFile = new File(args[++i]);
					this.getGraphFileField().setText(args[i]);
					break;
				case "-l":
					this.logFile = new File(args[++i]);
					this.getLogFileField().setText(args[i]);
					break;
				case "-g":
					// Any value other than "on" unchecks the box.
					this.getGUICheckbox().setSelected(args[++i].equals("on"));
					break;
				case "-v":
					this.getVisualCheckbox().setSelected(args[++i].equals("on"));
					break;
				case "-t":
					this.getAutocloseField().setText(args[++i]);
					break;
				case "-i":
					this.getTimeOutIntervallField().setText(args[++i]);
					break;
			}
		}
		
		this.getMainFrame();
	}
	
	/**
	 * @return the main frame of the launcher ui
	 */
	private JFrame getMainFrame() {
		if (this.mainFrame == null) {
			this.mainFrame = new JFrame("NetSimLan Launcher");
			try {
				this.mainFrame.setIconImage(ImageIO.read(AboutWindow.class.getResource("icon.png")));
			} catch (IOException | IllegalArgumentException e) {
				// ignore
			}
		
			this.mainFrame.setSize(343, 210);
			this.mainFrame.setResizable(false);
			this.mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			
			JPanel panel = new JPanel();
			this.mainFrame.setContentPane(panel);
			// The panel only gets its real size once the frame is shown. The sizes read below
			// depend on this.
			this.mainFrame.setVisible(true); // getting sizes significantly more precise
			
			// With a null layout, every component is positioned by the setBounds calls in its
			// getter.
			panel.setLayout(null);
			
			panel.add(this.getCodeFileLabel());
			panel.add(this.getCodeFileField());
			panel.add(this.getCodeFileSelectButton());
			panel.add(this.getGraphFileLabel());
			panel.add(this.getGraphFileField());
			panel.add(this.getGraphFileSelectButton());
			panel.add(this.getLogFileLabel());
			panel.add(this.getLogFileField());
			panel.add(this.getLogFileSelectButton());
			panel.add(this.getGUICheckbox());
			panel.add(this.getVisualCheckbox());
			panel.add(this.getAutocloseLabel());
			panel.add(this.getAutocloseField());
			panel.add(this.getAutocloseHelpLabel());
			panel.add(this.getTimeOutIntervallLabel());
			panel.add(this.getTimeOutIntervallField());
			panel.add(this.getLaunchButton());
			panel.add(this.getAboutButton());
			
			// The frame is grown by whatever the borders take, so the panel interior ends up
			// exactly 343x210. For example, a 327x171 panel gives a 359x249 frame.
			int newWidth = this.mainFrame.getWidth() + (343 - panel.getWidth());
			int newHeight = this.mainFrame.getHeight() + (210 - panel.getHeight());
			
			this.mainFrame.setSize(newWidth, newHeight);
		}
		return this.mainFrame;
	}
	
	/**
	 * @return the label of {@link #codeFileField}
	 */
	private JLabel getCodeFileLabel() {
		if (this.codeFileLabel == null) {
			this.codeFileLabel = new JLabel("Source code file");
			this.codeFileLabel.setBounds(5, 5, 120, 20);
		}
		
		return this.codeFileLabel;
	}
	
	/**
	 * @return the text field to put in the code file path
	 */
	private JTextField getCodeFileField() {
		if (this.codeFileField == null) {
			this.codeFileField = new JTextField();
			this.codeFileField.setBounds(125, 5, 185, 20);
			this.codeFileField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent ke) {
					// Enter launches only when a code file path is entered. All other fields check
					// this same code field.
					if (ke.getKeyCode() == KeyEvent.VK_ENTER && !Launcher.this.codeFileField.getText().equals("")) { // ENTER if defined codeFile field 
						Launcher.this.launch();
					} else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
						Launcher.this.codeFileField.setText(""); // esc-key deletes all content of field
					}
				}
				
				@Override
				public void keyReleased(KeyEvent ke) {
					// This runs on key release, so the text already includes the edit. The launch
					// button is enabled for any non-empty text, even if no file with that name
					// exists.
					Launcher.this.getLaunchButton().setEnabled(! Launcher.this.codeFileField.getText().equals("")); // field filled at least as 1 char 
				}
			});
		}
		
		return this.codeFileField;
	}

	/**
	 * @return the button the open the code file chooser
	 */
	private JButton getCodeFileSelectButton() {
		if (this.codeFileSelectButton == null) {
			this.codeFileSelectButton = new JButton("...");
			this.codeFileSelectButton.setBounds(315, 5, 20, 20);
			this.codeFileSelectButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					JFileChooser fileChooser = new JFileChooser();
					// The chooser starts in the folder of the previously chosen file, if any.
					if (Launcher.this.codeFile != null) fileChooser.setCurrentDirectory(Launcher.this.codeFile.getParentFile());
					if (fileChooser.showOpenDialog(Launcher.this.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
						Launcher.this.codeFile = fileChooser.getSelectedFile();
						Launcher.this.getCodeFileField().setText(Launcher.this.codeFile.getPath());
						Launcher.this.getLaunchButton().setEnabled(true);
					}
				}
			});
		}
		
		return this.codeFileSelectButton;
	}
	
	/**
	 * @return the label of {@link #graphFileField}
	 */
	private JLabel getGraphFileLabel() {
		if (this.graphFileLabel == null) {
			this.graphFileLabel = new JLabel("Start graph file");
			this.graphFileLabel.setBounds(5, 30, 120, 20);
		}
		
		return this.graphFileLabel;
	}

	/**
	 * @return the text field for the start graph path
	 */
	private JTextField getGraphFileField() {
		if (this.graphFileField == null) {
			this.graphFileField = new JTextField();
			this.graphFileField.setBounds(125, 30, 185, 20);
	
			this.graphFileField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent ke) {
					if (ke.getKeyCode() == KeyEvent.VK_ENTER && !Launcher.this.codeFileField.getText().equals("")) { // ENTER if defined codeFile field 
						Launcher.this.launch();
					} else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
						Launcher.this.graphFileField.setText(""); // esc-key deletes all content of field
					}
				}
			});
		}
		
		return this.graphFileField;
	}

	/**
	 * @return the button to open the graph file chooser
	 */
	private JButton getGraphFileSelectButton() {
		if (this.graphFileSelectButton == null) {
			this.graphFileSelectButton = new JButton("...");
			this.graphFileSelectButton.setBounds(315, 30, 20, 20);
			this.graphFileSelectButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					JFileChooser fileChooser = new JFileChooser();
					if (Launcher.this.graphFile != null) fileChooser.setCurrentDirectory(Launcher.this.graphFile.getParentFile());
					if (fileChooser.showOpenDialog(Launcher.this.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
						Launcher.this.graphFile = fileChooser.getSelectedFile();
						Launcher.this.getGraphFileField().setText(Launcher.this.graphFile.getPath());
					}
				}
			});
		}
		
		return this.graphFileSelectButton;
	}
	
	/**
	 * @return the label of {@link #logFileField}.
	 */
	private JLabel getLogFileLabel() {
		if (this.logFileLabel == null) {
			this.logFileLabel = new JLabel("Log file");
			this.logFileLabel.setBounds(5, 55, 120, 20);
		}
		
		return this.logFileLabel;
	}
	
	/**
	 * @return the text field in which the path to the log file can be inputed.
	 */
	private JTextField getLogFileField() {
		if (this.logFileField == null) {
			this.logFileField = new JTextField();
			this.logFileField.setBounds(125, 55, 185, 20);
			this.logFileField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent ke) {
					if (ke.getKeyCode() == KeyEvent.VK_ENTER && !Launcher.this.codeFileField.getText().equals("")) { // ENTER if defined codeFile field 
						Launcher.this.launch();
					} else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
						Launcher.this.logFileField.setText(""); // esc-key deletes all content of field
					}
				}
			});
		}
		return this.logFileField;
	}
	
	/**
	 * @return the button the open the log file chooser
	 */
	private JButton getLogFileSelectButton() {
		if (this.logFileSelectButton == null) {
			this.logFileSelectButton = new JButton("...");
			this.logFileSelectButton.setBounds(315, 55, 20, 20);
			this.logFileSelectButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					JFileChooser fileChooser = new JFileChooser();
					if (Launcher.this.logFile != null) fileChooser.setCurrentDirectory(Launcher.this.logFile.getParentFile());
					// A save dialog is used, so a log file that does not exist yet can be chosen.
					if (fileChooser.showSaveDialog(Launcher.this.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
						Launcher.this.logFile = fileChooser.getSelectedFile();
						Launcher.this.getLogFileField().setText(Launcher.this.logFile.getPath());
					}
				}
			});
		}
		
		return this.logFileSelectButton;
	}
	
	/**
	 * @return the {@link #guiCheckBox}
	 */
	private JCheckBox getGUICheckbox() {
		if (this.guiCheckBox == null) {
			this.guiCheckBox = new JCheckBox("graphical interface", true);
			this.guiCheckBox.setBounds(5, 80, 330, 20);
		}
		
		return this.guiCheckBox;
	}
	
	/**
	 * @return the {@link #visualCheckBox}
	 */
	private JCheckBox getVisualCheckbox() {
		if (this.visualCheckBox == null) {
			this.visualCheckBox = new JCheckBox("visualize graph", true);
			this.visualCheckBox.setBounds(5, 105, 330, 20);
		}
		
		return this.visualCheckBox;
	}
	
	/**
	 * @return the label of {@link #autocloseField}
	 */
	private JLabel getAutocloseLabel() {
		if (this.autocloseLabel == null) {
			this.autocloseLabel = new JLabel("Seconds to run");
			this.autocloseLabel.setBounds(5, 130, 120, 20);
		}
		
		return this.autocloseLabel;
	}
	
	/**
	 * @return the {@link #autocloseField}.
	 */
	private JTextField getAutocloseField() {
		if (this.autocloseField == null) {
			// -1 means the simulation does not stop automatically, as the help label says.
			this.autocloseField = new JTextField("-1");
			this.autocloseField.setBounds(125, 130, 40, 20);
			this.autocloseField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent ke) {
					if (ke.getKeyCode() == KeyEvent.VK_ENTER && !Launcher.this.codeFileField.getText().equals("")) { // ENTER if defined codeFile field 
						Launcher.this.launch();
					} else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
						Launcher.this.autocloseField.setText(""); // esc-key deletes all content of field
					}
				}
			});
		}
		
		return this.autocloseField;
	}
	
	/**
	 * @return the {@link #autocloseHelpLabel}.
	 */
	private JLabel getAutocloseHelpLabel() {
		if (this.autocloseHelpLabel == null) {
			this.autocloseHelpLabel = new JLabel("-1 for no automatic halt");
			this.autocloseHelpLabel.setBounds(170, 130, 210, 20);
		}
		
		return this.autocloseHelpLabel;
	}
	
	/**
	 * @return the label of {@link #timeOutIntervallField}
	 */
	private JLabel getTimeOutIntervallLabel() {
		if (this.timeOutIntervallLabel == null) {
			this.timeOutIntervallLabel = new JLabel("Timeout (ms)");
			this.timeOutIntervallLabel.setToolTipText("Invervall to run timeout() method");
			this.timeOutIntervallLabel.setBounds(5, 155, 120, 20);
		}
		
		return this.timeOutIntervallLabel;
	}
	
	/**
	 * @return the {@link #timeOutIntervallField} input field.
	 */
	private JTextField getTimeOutIntervallField() {
		if (this.timeOutIntervallField == null) {
			this.timeOutIntervallField = new JTextField("100");
			this.timeOutIntervallField.setBounds(125, 155, 40, 20);
			this.timeOutIntervallField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent ke) {
					if (ke.getKeyCode() == KeyEvent.VK_ENTER && !Launcher.this.codeFileField.getText().equals("")) { // ENTER if defined codeFile field 
						Launcher.this.launch();
					} else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
						Launcher.this.timeOutIntervallField.setText(""); // esc-key deletes all content of field
					}
				}
			});
		}
		
		return this.timeOutIntervallField;
	}

	/**
	 * @return the launch button
	 */
	private JButton getLaunchButton() {
		if (this.launchButton == null) {
			this.launchButton = new JButton("Run Simulation");
			this.launchButton.setBounds(5, 180, 165, 20);
			this.launchButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					Launcher.this.launch();
				}
			});
			
			// The button starts disabled. Only a non-empty code field or a chosen file enables it.
			this.launchButton.setEnabled(false); // will turned into 'true' by changing codeFileField
		}
		
		return this.launchButton;
	}
	
	/**
	 * @return the button to open the about window.
	 */
	private JButton getAboutButton() {
		if (this.aboutButton == null) {
			this.aboutButton = new JButton("About NetSimLan");
			this.aboutButton.setBounds(175, 180, 160, 20);
			
			this.aboutButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					AboutWindow.showAboutWindow();
				}
			});
		}
		
		return this.aboutButton;
	}
	
	/**
	 * Compiles and runs the selected code.
	 */
	private void launch() {
		try {
			// Every launch gets a fresh temporary directory for the compiled classes.
			this.tempDirecory = Files.createTempDirectory("netsimlan");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this.getMainFrame(), "Couldn't create temporary directory", "NetSimLan Launcher", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		if (this.tempDirecory == null) return;
		
		// Compilation happens once. Restarts triggered by run() reuse the same compiled classes.
		if (this.compile()) {
			this.getMainFrame().setVisible(false);
			while (this.run()); // run again as long as the simulation asks for a restart
			
			System.exit(0);
		}
	}
	
	/**
	 * Translates the code file with nslc and compiles the generated .java file using the javac compiler.
	 * 
	 * @return True if the compiling was successful, false otherwise.
	 */
	private boolean compile() {
		Process p;
		try {
			// nslc receives the path exactly as typed. javac then compiles that path plus ".java",
			// so nslc is expected to write the generated file next to the source.
			p = new ProcessBuilder(this.runPath + "bin/nslc" + this.exeEnding, this.getCodeFileField().getText()).start();
			// The error stream is read to its end before waitFor, so the process can never block
			// on a full output pipe.
			logFrame(p.getErrorStream());
			
			p.waitFor();
			if (p.exitValue() != 0) return false;
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this.getMainFrame(), "Couldn't launch nslc", "NetSimLan Launcher", JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			// The layout is javac, then one "-classpath" with all libraries joined, as javac keeps
			// only the last class path option, then "-d dir" and the source file.
			String[] command = new String[6];
			command[0] = "javac" + this.exeEnding;
			command[command.length - 3] = "-d";
			command[command.length - 2] = this.tempDirecory.toString();
			command[command.length - 1] = this.getCodeFileField().getText() + ".java";
			
			command[1] = "-classpath";
			command[2] = this.runPath + this.libNames[0];
			for (int i = 1; i < this.libNames.length; i++) {
				command[2] += this.classpathSeperator + this.runPath + this.libNames[i];
			}
			
			p = new ProcessBuilder(command).start();
			logFrame(p.getErrorStream());
			
			p.waitFor();
			if (p.exitValue() == 0) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this.getMainFrame(), "Couldn't launch javac", "NetSimLan Launcher", JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Shows a window with the output read from the given stream, if there is any.
	 * 
	 * @param is The stream to read the log message from.
	 */
	private void logFrame(InputStream is) {
		// A window appears only if at least one line arrives. Reading blocks until the process
		// closes the stream.
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line;
		
		JFrame frame = new JFrame("Compiler output");
		try {
			frame.setIconImage(ImageIO.read(AboutWindow.class.getResource("icon.png")));
		} catch (IOException | IllegalArgumentException e) {
			// ignore
		}
		frame.setSize(640, 480);
		JScrollPane pane = new JScrollPane();
		JTextArea output = new JTextArea();
		pane.setViewportView(output);
		frame.setContentPane(pane);
		boolean first = true;
		try {
			while ((line = in.readLine()) != null) {
				if (first) {
					output.setText(line);
					first = false;
				} else {
					// The whole text is rebuilt for each line, with lines joined by "\n".
					output.setText(output.getText() + "\n" + line);
				}
				
				frame.setVisible(true); // to realign components within frame
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the simulation of the compiled code.
	 * Simulation takes place in an new virtual machine.
	 * 
	 * @return True if simulation ended and program should be restarted, false otherwise.
	 */
	private boolean run() {
		// Startup takes its arguments by position, so the order of indexes 6 to 13 must not
		// change. Indexes 7 and 10 are fixed values.
		String[] command = new String[14];
		
		command[0] = "java" + this.exeEnding;
		command[1] = "-classpath";
		command[2] = "";
		// This joins all libraries and the temp directory. For example, on Unix:
		// "/opt/x/lib/NetSimLan/gs-core-1.3.jar:...:/tmp/netsimlan123".
		for (String libName: this.libNames) command[2] += this.runPath + libName + this.classpathSeperator;
		command[2] += this.tempDirecory.toString();
		command[3] = "-Dsun.java2d.opengl=True";
		command[4] = "-XX:MaxRAMFraction=1";
		command[5] = "Startup";
		
		command[6] = this.getGraphFileField().getText();
		// An empty graph or log field is passed as "-". An empty autoclose field becomes "-1". The
		// timeout text is passed unchanged.
		if (command[6].equals("")) command[6] = "-";
		command[7] = "0";
		command[8] = this.getGUICheckbox().isSelected() ? "on" : "off";
		command[9] = this.getVisualCheckbox().isSelected() ? "on" : "off";
		command[10] = "on";
		command[11] = this.getLogFileField().getText();
		if (command[11].equals("")) command[11] = "-";
		command[12] = this.getAutocloseField().getText();
		if (command[12].equals("")) command[12] = "-1";
		command[13] = this.getTimeOutIntervallField().getText();
		
		ProcessBuilder pb = new ProcessBuilder(command);
		try {
			// inheritIO sends the simulation's output to the launcher's console and keeps the
			// child process from blocking on pipes.
			Process p = pb.inheritIO().start();
			p.waitFor();
			
			// Exit code 5 means the simulation asks to be restarted. Every other code ends the
			// launcher.
			return p.exitValue() == 5;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
