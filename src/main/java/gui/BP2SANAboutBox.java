/*
 * Shows a modal about dialog whose title, texts and image all come from the application
 * framework's resource map for this class. The constructor builds the components in initComponents
 * and then makes the close button the root pane's default button. The button's action is looked up
 * by name in the framework's action map and resolves to closeAboutBox, so clicking it or pressing
 * Enter disposes the dialog.
 */
package gui;

import java.awt.Frame;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.jdesktop.application.Action;

/**
 * The "about box" window for the BP2SAN application.
 */
public class BP2SANAboutBox extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * The given frame becomes the dialog's owner; JDialog also accepts null here and then uses a
	 * shared hidden owner.
	 */
	public BP2SANAboutBox(Frame parent) {
		super(parent);
		// initComponents must run first, because it creates closeButton, which is still null
		// before that call.
		initComponents();
		getRootPane().setDefaultButton(closeButton);
	}

	/**
	 * The annotation exposes this method in the framework's action map under its own name, which
	 * is the key closeButton uses to fetch its action.
	 */
	@Action
	public void closeAboutBox() {
		dispose();
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Only closeButton is a field, because the constructor needs it after layout; every label
		// is local, since nothing touches it once it is placed.
		closeButton = new JButton();
		JLabel titleLabel = new JLabel();
		JLabel versionLabel = new JLabel();
		JLabel versionValueLabel = new JLabel();
		JLabel vendorLabel = new JLabel();
		JLabel homepageLabel = new JLabel();
		JLabel homepageValueLabel = new JLabel();
		JLabel descriptionLabel = new JLabel();
		JLabel imageLabel = new JLabel();
		JLabel vendorLine1Label = new JLabel();
		JLabel vendorLine2Label = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Keys read below, such as title, versionLabel.text and Application.version, are resolved
		// through this map, which is tied to BP2SANAboutBox.
		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application
				.getInstance(BP2SAN.class).getContext().getResourceMap(
						BP2SANAboutBox.class);
		setTitle(resourceMap.getString("title")); // NOI18N
		// Being modal, the dialog blocks input to the application's other windows, including its
		// parent frame, until it is disposed.
		setModal(true);
		setName("aboutBox"); // NOI18N
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// The map is built for this instance, so the closeAboutBox action it returns acts on this
		// dialog rather than on another one.
		ActionMap actionMap = org.jdesktop.application.Application.getInstance(
				BP2SAN.class).getContext().getActionMap(BP2SANAboutBox.class,
				this);
		closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
		closeButton.setName("closeButton"); // NOI18N

		// Adds bold to the current style bits with OR and enlarges the font by 4 points, so a
		// 12-point plain label font becomes 16-point bold.
		titleLabel.setFont(titleLabel.getFont().deriveFont(
				titleLabel.getFont().getStyle() | java.awt.Font.BOLD,
				titleLabel.getFont().getSize() + 4));
		titleLabel.setText(resourceMap.getString("Application.title")); // NOI18N
		titleLabel.setName("appTitleLabel"); // NOI18N

		// Same bold derivation as the title, with the size kept.
		versionLabel.setFont(versionLabel.getFont().deriveFont(
				versionLabel.getFont().getStyle() | java.awt.Font.BOLD));
		versionLabel.setText(resourceMap.getString("versionLabel.text")); // NOI18N
		versionLabel.setName("versionLabel"); // NOI18N

		versionValueLabel.setText(resourceMap.getString("Application.version")); // NOI18N
		versionValueLabel.setName("appVersionLabel"); // NOI18N

		vendorLabel.setFont(vendorLabel.getFont().deriveFont(
				vendorLabel.getFont().getStyle() | java.awt.Font.BOLD));
		vendorLabel.setText(resourceMap.getString("vendorLabel.text")); // NOI18N
		vendorLabel.setName("vendorLabel"); // NOI18N

		homepageLabel.setFont(homepageLabel.getFont().deriveFont(
				homepageLabel.getFont().getStyle() | java.awt.Font.BOLD));
		homepageLabel.setText(resourceMap.getString("homepageLabel.text")); // NOI18N
		homepageLabel.setName("homepageLabel"); // NOI18N

		homepageValueLabel
				.setText(resourceMap.getString("Application.homepage")); // NOI18N
		homepageValueLabel.setName("appHomepageLabel"); // NOI18N

		descriptionLabel.setText(resourceMap.getString("appDescLabel.text")); // NOI18N
		descriptionLabel.setName("appDescLabel"); // NOI18N

		// The image comes from the resource map as an icon rather than as text.
		imageLabel.setIcon(resourceMap.getIcon("imageLabel.icon")); // NOI18N
		imageLabel.setName("imageLabel"); // NOI18N

		vendorLine1Label
				.setText(resourceMap.getString("appVendorLabel1.text")); // NOI18N
		vendorLine1Label.setName("appVendorLabel1"); // NOI18N

		vendorLine2Label
				.setText(resourceMap.getString("appVendorLabel2.text")); // NOI18N
		vendorLine2Label.setName("appVendorLabel2"); // NOI18N

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally, the image sits at the left, followed by an 18-pixel gap and then a column.
		// That column holds the title, the description fixed at 562 pixels wide, and a row with
		// bold captions on the left and their values on the right. The close button sits in the
		// value column behind a fixed 340-pixel gap, and the trailing container gap may stretch to
		// any width.
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(imageLabel)
										.addGap(18, 18, 18)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																titleLabel)
														.addComponent(
																descriptionLabel,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																562,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addGroup(
																				layout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								versionLabel)
																						.addComponent(
																								vendorLabel)
																						.addComponent(
																								homepageLabel))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								homepageValueLabel)
																						.addGroup(
																								layout
																										.createSequentialGroup()
																										.addGap(
																												340,
																												340,
																												340)
																										.addComponent(
																												closeButton))
																						.addComponent(
																								vendorLine1Label)
																						.addComponent(
																								vendorLine2Label)
																						.addComponent(
																								versionValueLabel)))).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));
		// Vertically, the image is fixed at 203 pixels beside the text stack: title, description,
		// version caption and value aligned on their baseline, a wider gap, the vendor caption
		// beside its two lines, a 12-pixel gap and the homepage row. A second, trailing group
		// places the close button after a gap of at least 209 pixels, aligning it with the bottom
		// of the dialog.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																imageLabel,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																203,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addComponent(
																				titleLabel)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				descriptionLabel,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								versionLabel)
																						.addComponent(
																								versionValueLabel))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								vendorLabel)
																						.addGroup(
																								layout
																										.createSequentialGroup()
																										.addComponent(
																												vendorLine1Label)
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												vendorLine2Label)))
																		.addGap(
																				12,
																				12,
																				12)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								homepageValueLabel)
																						.addComponent(
																								homepageLabel))))
										.addContainerGap(36, Short.MAX_VALUE))
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								layout
										.createSequentialGroup()
										.addContainerGap(209, Short.MAX_VALUE)
										.addComponent(closeButton)
										.addContainerGap()));

		// Sizes the dialog from the preferred sizes of the finished layout, so it must come after
		// both layout groups are set; setResizable(false) above keeps that size fixed.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton closeButton;
	// End of variables declaration//GEN-END:variables

}
