/*
 * A Swing window that builds a license from form input and shows the generated text. The feature
 * list comes from generator.properties. Generate fills an OssBssLicense with a new random GUID and
 * passes it to LicenseGeneratorOssWrapper.generateLicense. The window then widens from 615 to 925
 * pixels to show the result with copy and save buttons, and the license-type choice is locked.
 * Reset form reverses these steps. The layout is absolute: labels at x=5, inputs at x=205, result
 * at x=615.
 */
package com.brireria.commons.license.gui;

import com.brireria.commons.license.LicenseGeneratorOssWrapper;
import com.brireria.commons.license.OssBssLicense;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.UUID;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.text.DateFormatter;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

public class LicenseCreator extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final String GUI_TITLE = "OSS/BSS License Generator";
	private static final boolean DEFAULT_SOFTWARE_LICENSE = true;
	private static final String HARDWARE_SUFFIX = "hw";
	private static final String SOFTWARE_SUFFIX = "sw";

	private static Logger logger = Logger.getLogger(LicenseCreator.class);

	/**
	 * The frame height, shared by the constructor, generateLicense and resetForm, which only
	 * change the width.
	 */
	private static int VSIZE = 470;

	/**
	 * Set by each Generate click and read by SaveL to suggest a file name; while it is null, no
	 * name is suggested.
	 */
	private OssBssLicense lastLicense;

	JLabel lLicenseType = new JLabel("License type");
	JLabel lFeature = new JLabel("Feature");
	JLabel lCount = new JLabel("Count");
	JLabel lDescription = new JLabel("Description");
	JLabel lExpiryDate = new JLabel("Expiry Date (yyyy-MM-dd)");
	JLabel lLicenseGUID = new JLabel("License GUID");
	JLabel lLicenseRequest = new JLabel("License Request");
	JLabel lGeneratedLicense = new JLabel("Generated License");

	JRadioButton rbSoftwareLicense = new JRadioButton("Software License");
	JRadioButton rbHardwareLicense = new JRadioButton("Hardware License");

	JComboBox tFeature = new JComboBox<>();
	NumberFormat nf = NumberFormat.getInstance();
	{
		// With grouping off, 1500 is shown as "1500" rather than "1,500", which Long.parseLong in
		// generateLicense could not parse.
		nf.setGroupingUsed(false);
	}
	JFormattedTextField tCount = new JFormattedTextField(nf);

	DateFormatter dft = new DateFormatter(new SimpleDateFormat("yyyy-MM-dd"));
	JFormattedTextField tExpiryDate = new JFormattedTextField(dft);
	JTextField tDescription = new JTextField();
	JTextField tLicenseGUID = new JTextField();
	JTextArea tLicenseRequest = new JTextArea();
	JTextArea tGeneratedLicense = new JTextArea();

	JButton bCopy = new JButton("Copy to clipboard");
	JButton bSave = new JButton("Save to file");
	JButton bReset = new JButton("Reset form");

	/**
	 * The request text captured at the last Generate click; resetForm puts it back into the
	 * request area.
	 */
	private String lastRequest = null;

	/**
	 * One listener shared by both radio buttons, so either click re-applies the request area's
	 * visibility.
	 */
	ActionListener rbActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			changeLicenseType();
		}
	};

	Toolkit toolkit;

	public LicenseCreator() {
		toolkit = this.getToolkit();
		setSize(615, VSIZE);
		setTitle(GUI_TITLE);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Dimension size = toolkit.getScreenSize();
		// Centres the frame. On a 1920-pixel-wide screen, x = 960 - 307 = 653.
		setLocation(size.width / 2 - getWidth() / 2, size.height / 2
				- getHeight() / 2);
		JPanel panel = new JPanel();
		panel.setLayout(null);
		getContentPane().add(panel);

		// Rows are 25 pixels apart and 20 high. The left column ends with the reset button at
		// y=180.
		int yPos = 5;
		lLicenseType.setBounds(5, yPos, 300, 20);
		yPos += 25;
		lFeature.setBounds(5, yPos, 300, 20);
		yPos += 25;
		lCount.setBounds(5, yPos, 300, 20);
		yPos += 25;
		lExpiryDate.setBounds(5, yPos, 300, 20);
		yPos += 25;
		lDescription.setBounds(5, yPos, 300, 20);
		yPos += 25;
		lLicenseGUID.setBounds(5, yPos, 300, 20);
		yPos += 25;
		lLicenseRequest.setBounds(5, yPos, 300, 20);
		yPos += 25;

		bReset.setBounds(5, yPos, 150, 20);
		bReset.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				resetForm();
			}
		});

		yPos += 25;

		panel.add(lLicenseType);
		panel.add(lFeature);
		panel.add(lCount);
		panel.add(lExpiryDate);
		panel.add(lDescription);
		panel.add(lLicenseGUID);
		panel.add(lLicenseRequest);
		panel.add(bReset);

		// The right column restarts at the top, so each input lines up with its label at the same
		// y.
		yPos = 5;
		rbSoftwareLicense.setBounds(205, yPos, 150, 20);
		rbSoftwareLicense.addActionListener(rbActionListener);

		rbHardwareLicense.setBounds(355, yPos, 200, 20);
		yPos += 25;
		rbHardwareLicense.addActionListener(rbActionListener);
		rbHardwareLicense.setSelected(false);

		ButtonGroup group = new ButtonGroup();
		group.add(rbHardwareLicense);
		group.add(rbSoftwareLicense);

		rbSoftwareLicense.setSelected(DEFAULT_SOFTWARE_LICENSE);

		tFeature.setBounds(205, yPos, 400, 20);

		yPos += 25;
		tCount.setBounds(205, yPos, 400, 20);

		yPos += 25;

		tExpiryDate.setBounds(205, yPos, 400, 20);

		yPos += 25;
		tDescription.setBounds(205, yPos, 400, 20);

		yPos += 25;
		tLicenseGUID.setBounds(205, yPos, 400, 20);

		yPos += 25;
		tLicenseRequest.setBounds(205, yPos, 400, 200);
		tLicenseRequest.setLineWrap(true);
		// Software is selected by default at this point, so the request area starts hidden.
		changeLicenseType();

		// The request area spans y 155 to 355, so yPos becomes 360.
		yPos += 205;

		panel.add(rbSoftwareLicense);
		panel.add(rbHardwareLicense);

		panel.add(tFeature);
		panel.add(tCount);

		panel.add(tExpiryDate);
		panel.add(tDescription);

		panel.add(tLicenseGUID);
		panel.add(tLicenseRequest);

		tFeature.setEditable(true);
		tFeature.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// Picking a list entry copies its text into the description field.
				tDescription.setText(e.getItem().toString());
			}
		});

		tFeature.getEditor().getEditorComponent()
				.addKeyListener(new KeyListener() {

					public void keyTyped(KeyEvent e) {
					}

					public void keyReleased(KeyEvent e) {
						// Typed feature text is copied into the description on every key release,
						// because an editable combo only fires item events on commit.
						tDescription.setText(tFeature.getEditor().getItem()
								.toString());
					}

					public void keyPressed(KeyEvent e) {
					}
				});

		// x=615 lies past the initial 615-pixel width, so this column is only seen after
		// generateLicense widens the frame to 925.
		lGeneratedLicense.setBounds(615, 5, 300, 20);
		lGeneratedLicense.setForeground(Color.RED);
		// With yPos at 360 the area is 385 high, spanning y 30 to 415.
		tGeneratedLicense.setBounds(615, 30, 300, yPos + 25);
		tGeneratedLicense.setLineWrap(true);
		tLicenseGUID.setEditable(false);
		// place the buttons just below the generated license area
		yPos += 30;
		// 360 + 30 + 25 + 5 = 420, which places the copy and save buttons just under the area's
		// bottom edge at 415.
		yPos += 25;
		yPos += 5;

		bCopy.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String selection = tGeneratedLicense.getText();
				StringSelection data = new StringSelection(selection);
				Clipboard clipboard = toolkit.getSystemClipboard();
				clipboard.setContents(data, data);
			}
		});

		bCopy.setBounds(615, yPos, 150, 20);
		// Both buttons stay hidden until a license has been generated.
		bCopy.setVisible(false);
		bSave.setBounds(765, yPos, 150, 20);
		bSave.setVisible(false);
		bSave.addActionListener(new SaveL());

		panel.add(tGeneratedLicense);
		panel.add(lGeneratedLicense);
		panel.add(bCopy);
		panel.add(bSave);

		// 420 - 60 = 360, so Generate spans y 360 to 440 below the left form, inside the 470-pixel
		// frame.
		yPos -= 60;

		JButton bGenerate = new JButton("Generate");
		bGenerate.setBounds(5, yPos, 600, 80);
		bGenerate.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				generateLicense();
			}
		});

		panel.add(bGenerate);

		setup();

	}

	/**
	 * Ends the whole process with status -1 if the mask cannot be parsed, so it never returns
	 * null.
	 */
	protected MaskFormatter createFormatter(String mask) {

		MaskFormatter formatter = null;
		try {
			formatter = new MaskFormatter(mask);
		} catch (ParseException exc) {
			System.err.println("formatter is bad: " + exc.getMessage());
			System.exit(-1);
		}
		return formatter;
	}

	/**
	 * The request area is enabled, editable and visible only for hardware licenses; for software
	 * it is hidden.
	 */
	private void changeLicenseType() {
		tLicenseRequest.setEnabled(rbHardwareLicense.isSelected());
		tLicenseRequest.setEditable(rbHardwareLicense.isSelected());
		if (tLicenseRequest.isEnabled()) {
			tLicenseRequest.setBorder(new LineBorder(Color.black));
			tLicenseRequest.setBackground(Color.white);
			tLicenseRequest.setVisible(true);
			lLicenseRequest.setForeground(Color.black);
		} else {
			tLicenseRequest.setVisible(false);
		}
	}

	/**
	 * Items come from the supported.licenses value split on ";", so "A;B" adds two entries. An
	 * IOException is logged and the defaults below are still applied.
	 */
	private void setup() {
		try {
			Properties props = new Properties();
			URL url = ClassLoader.getSystemResource("generator.properties");
			props.load(url.openStream());
			String licenses = props.getProperty("supported.licenses");
			String[] items = licenses.split(";");
			for (String item : items) {
				tFeature.addItem(item);
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		tCount.setText("500");
		tExpiryDate.setText("2011-12-31");
		tLicenseGUID.setText("click \"Generate\" for new GUID");
		// Preloads a sample license request into the request area.
		tLicenseRequest.setText(
				"--------------LICENSE REQUEST----------------\n"+
						"N4vSG4B7fO80LTX01AYhD+RigKT4JvDKvbAXQqh5z0UkdAey/w\n"+
						"X1EZ3G4hnCo6fuN8uC+eg7M3G+YKFUtHDvGaYjykBXdTKlmcvX\n"+
						"zfsGOkifgxhQo/O+nS3LKT1YfjuYbD1NezIGJXC3uZIke8tx5q\n"+
						"pm8+dAbDBLvka0xMGr4P1lB8/XT+bBMDvX59IGi4NHdYdO6ayU\n"+
						"3tsPkx347Gf2cPjlaQML4MNIjVP1hR7slZFST1CrsnTpuQqwfg\n"+
						"zB1hTIyKpxnEedUkskze6ivUn15iR+Fa8I2Kaov1J/eqBbKcnN\n"+
						"Ld6Nn5sS6J6i/t4Kkc7t1Mj3KkOQ9s4=\n"+
						"----------END OF LICENSE REQUEST-------------\n");

	}

	/**
	 * The count is parsed outside any try block, so a non-numeric count ends the handler before
	 * anything is generated.
	 */
	private void generateLicense() {
		OssBssLicense lic = new OssBssLicense();

		lic.feature = tFeature.getSelectedItem().toString();
		lic.description = tDescription.getText();
		lic.count = Long.parseLong(tCount.getText());
		// Each click makes a new GUID and shows it in the read-only GUID field, even if generation
		// later fails.
		lic.guid = UUID.randomUUID().toString();
		tLicenseGUID.setText(lic.guid);
		DateFormat df = OssBssLicense.getDateFormat();
		try {
			// If the date cannot be parsed, the stack trace is printed and generation continues
			// without setting expiryDate.
			lic.expiryDate = df.parse(tExpiryDate.getText());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The single-letter type code is "H" for hardware and "S" for software; SaveL relies on
		// "H".
		lic.type = (rbHardwareLicense.isSelected()) ? "H" : "S";
		lic.incomingLicenseRequest = tLicenseRequest.getText();
		lastLicense = lic;
		try {
			String newLicense;
			// The request is captured before generating, so Reset form restores it even when
			// generation throws.
			lastRequest = tLicenseRequest.getText();
			newLicense = LicenseGeneratorOssWrapper.generateLicense(lic);
			JOptionPane.showMessageDialog(this, "License generated", "Done",
					JOptionPane.INFORMATION_MESSAGE);
			tGeneratedLicense.setText(newLicense);
			tGeneratedLicense.setBorder(new LineBorder(Color.black));
			tGeneratedLicense.setBackground(Color.white);
			tGeneratedLicense.setForeground(Color.black);
			tGeneratedLicense.setEditable(false);
			tGeneratedLicense.setEnabled(true);
			tGeneratedLicense.setVisible(true);
			// Widening to 925 reveals the result column between x 615 and 915.
			setSize(925, VSIZE);
			bCopy.setVisible(true);
			bSave.setVisible(true);
			// The license type is locked while a result is shown; resetForm unlocks it.
			rbSoftwareLicense.setEnabled(false);
			rbHardwareLicense.setEnabled(false);

		} catch (Throwable e) {
			// Any failure is shown in an error dialog, and the frame keeps its narrow width.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Ooops",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}

	}

	/**
	 * The area is set non-editable first, then changeLicenseType makes it editable again if
	 * hardware is selected. The generated text is hidden rather than cleared.
	 */
	private void resetForm() {
		tLicenseRequest.setText(lastRequest);
		tLicenseRequest.setEditable(false);
		lLicenseRequest.setText("License Request");
		lLicenseRequest.setForeground(Color.black);

		rbSoftwareLicense.setEnabled(true);
		rbHardwareLicense.setEnabled(true);
		bCopy.setVisible(false);
		bSave.setVisible(false);
		setSize(615, VSIZE);
		tGeneratedLicense.setVisible(false);
		changeLicenseType();
	}

	public static void main(String[] args) {
		LicenseCreator lc = new LicenseCreator();
		lc.setVisible(true);

	}

	/**
	 * Suggests a name of the form feature-count-yyyyMMdd-hw.lic or -sw.lic from the last license,
	 * for example X-500-<yyyyMMdd>-sw.lic, before opening the save dialog.
	 */
	private class SaveL implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			JFileChooser c = new JFileChooser();

			if (lastLicense != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(lastLicense.feature);
				sb.append("-");
				sb.append(lastLicense.count);
				sb.append("-");
				Format formatter = new SimpleDateFormat("yyyyMMdd");
				sb.append(formatter.format(lastLicense.expiryDate));
				sb.append("-");
				// generateLicense assigns the literal "H", and Java interns identical string
				// literals, so this reference comparison matches hardware licenses.
				if (lastLicense.type == "H") {
					sb.append(HARDWARE_SUFFIX);
				} else {
					sb.append(SOFTWARE_SUFFIX);
				}
				sb.append(".lic");
				File f = new File(sb.toString());
				c.setSelectedFile(f);
			}
			int rVal = c.showSaveDialog(LicenseCreator.this);
			if (rVal == JFileChooser.APPROVE_OPTION) {
				FileOutputStream outFile = null;
				try {
					outFile = new FileOutputStream(c.getSelectedFile());
					// Writes the displayed text using the platform default charset; the finally
					// block closes the stream on success and on failure.
					outFile.write(tGeneratedLicense.getText().getBytes());
					JOptionPane.showMessageDialog(LicenseCreator.this,
							"File Saved", "OK",
							JOptionPane.INFORMATION_MESSAGE);
				} catch (FileNotFoundException e1) {
					JOptionPane.showMessageDialog(LicenseCreator.this,
							e1.getMessage(), "Ooops", JOptionPane.ERROR_MESSAGE);
					e1.printStackTrace();
				} catch (IOException e2) {
					JOptionPane.showMessageDialog(LicenseCreator.this,
							e2.getMessage(), "Ooops", JOptionPane.ERROR_MESSAGE);
					e2.printStackTrace();
				} finally {
					try {
						if (outFile != null) {
							outFile.close();
						}
					} catch (IOException closeException) {
						closeException.printStackTrace();
					}
				}
			}
		}

	}
}
