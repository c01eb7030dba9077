package gui;

import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Static class to write and open the about window.
 * 
 */
public class AboutWindow {
	/**
	 * JFrame holding the actual about window.
	 */
	private static JFrame aboutFrame;

	/**
	 * @return the about text as a list of strings, with each string representing a line.
	 */
	private static LinkedList<String> getAboutLines() {
		LinkedList<String> lines = new LinkedList<>();
		String line;
		// getResourceAsStream yields null when About.txt is absent, so the reader constructor
		// throws NullPointerException. That is caught below, and a placeholder text is returned
		// instead of nothing.
		try (
			InputStream is = AboutWindow.class.getResourceAsStream("About.txt");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader in = new BufferedReader(isr);
		) {
			while((line = in.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
			lines.add("dummy about message");
			lines.add("---");
			lines.add("something went wrong");
		}
		
		return lines;
	}
	
	/**
	 * Prints the about message to the terminal window.
	 */
	public static void printAbout() {
		for (String line : getAboutLines()) System.out.println(line);
	}
	
	/**
	 * Opens the about window, creating it on first use.
	 */
	public static void showAboutWindow() {
		// The frame is kept after closing because of HIDE_ON_CLOSE, so the about text is read and
		// laid out only once per program run.
		if (AboutWindow.aboutFrame != null) {
			AboutWindow.aboutFrame.setVisible(true);
		} else {
			AboutWindow.aboutFrame = new JFrame("About NetSimLan");
			try {
				AboutWindow.aboutFrame.setIconImage(ImageIO.read(AboutWindow.class.getResource("icon.png")));
			} catch (IOException | IllegalArgumentException e) {
				// ignore
			}
			AboutWindow.aboutFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE); // hide frame on close to reopen it later
			AboutWindow.aboutFrame.setResizable(false); // size is computed in the next steps
			
			// create panel with grid layout and add it to the content pane
			JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(0, 1)); // grid layout with only 1 column (as many rows as needed)
			AboutWindow.aboutFrame.setContentPane(panel);
			
			// add labels for each line
			LinkedList<JLabel> labels = new LinkedList<>();
			JLabel nextLabel ;
			for (String line: AboutWindow.getAboutLines()) {
				labels.add(nextLabel = new JLabel(line));
				panel.add(nextLabel);
			}
			
			// open the window to make sure the panel get full size
			AboutWindow.aboutFrame.setVisible(true);
			
			// brute force all labels in the grid to make sure they get the correct position and size
			int rowHeight = 0;
			int columnWidth = 0;
			for (JLabel lineLabel: labels) {
				// Row height comes from the first label only, since all labels use the same
				// default font. With no lines, both sizes stay 0.
				if (rowHeight == 0) rowHeight = lineLabel.getFontMetrics(lineLabel.getFont()).getHeight();
				columnWidth = Math.max(columnWidth, lineLabel.getFontMetrics(lineLabel.getFont()).stringWidth(lineLabel.getText()));
			}
			
			int rowIndex = 0;
			for (JLabel lineLabel: labels) {
				// Each label is placed at rowHeight times its index. For example, with a 16 px
				// row, the third label starts at y = 32.
				lineLabel.setBounds(0, rowHeight * rowIndex++, columnWidth, rowHeight);
			}
			
			// set the frame to the correct size
			// Frame size minus panel size gives the size of the borders and title bar. For
			// example, a 300 px frame around a 284 px panel adds 16 px to the widest text line.
			AboutWindow.aboutFrame.setSize(columnWidth + AboutWindow.aboutFrame.getWidth() - panel.getWidth(), rowHeight * labels.size() + AboutWindow.aboutFrame.getHeight()  - panel.getHeight());
		}
	}
}
